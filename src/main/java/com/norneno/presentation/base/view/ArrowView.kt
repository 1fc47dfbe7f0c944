/*
 * Image view for an expand/collapse arrow, tinted with the theme's colorIcon. It points at 90
 * degrees when expanded and 0 when collapsed. rotateArrow animates the turn over 300 ms, while
 * setRotationArrow sets the angle at once, which suits restoring state without motion.
 */
package com.norneno.presentation.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.base.BaseImageView
import m2.ThemeColors

class ArrowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    init {
        colorFilter = PorterDuffColorFilter(ThemeColors.themeColor(context, R.attr.colorIcon), PorterDuff.Mode.MULTIPLY)
    }

    private fun animateRotation(isExpanded: Boolean) {
        // Each run starts from the fixed opposite angle rather than the current rotation, so
        // expanding always animates 0 to 90 and collapsing 90 to 0.
        ValueAnimator.ofFloat(
            if (isExpanded) 0f else 90f, if (isExpanded) 90f else 0f
        ).apply {
            addUpdateListener { animation ->
                rotation = animation.animatedValue as Float
            }
            duration = 300
            start()
        }
    }

    fun rotateArrow(isExpanded: Boolean) {
        animateRotation(isExpanded)
    }

    fun setRotationArrow(isExpanded: Boolean) {
        rotation = if (isExpanded) 90f else 0f
    }
}
