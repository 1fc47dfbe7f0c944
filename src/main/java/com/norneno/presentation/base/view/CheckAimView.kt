/*
 * Selectable check image that tints one drawable in full primary color when selected and in
 * primary at alpha 102 of 255 (40%) otherwise. init tints once so the unselected look shows from
 * the start. setSelected re-tints after the base class stores the new state.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.graphics.ColorUtils
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.base.BaseImageView
import m2.ThemeColors

class CheckAimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {
    private val primaryColor: Int by lazy {
        ThemeColors.primaryColor(context)
    }
    private val unselectedColor: Int by lazy {
        // 102 / 255 = 0.4, so the unselected mark keeps the primary hue at 40% opacity.
        ColorUtils.setAlphaComponent(ThemeColors.primaryColor(context),102)
    }

    init {
        setImageResource(R.drawable.ic_checkbox_aim_rounded)
        updateColor()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateColor()
    }

    private fun updateColor() {
        when {
            isSelected -> setImageColor(primaryColor)
            else -> setImageColor(unselectedColor)
        }
    }

}
