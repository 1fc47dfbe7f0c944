/*
 * Switch that, after inflation, tints its track grey when unchecked and with the primary color
 * when checked. It also recolors a ripple background the same way at reduced alpha. The color
 * arrays are built during construction, so theme colors are read once per instance.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors

class BaseSwitchCompat @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {

    enum class SwitchTintVariant {
        PRIMARY,
        NONE
    }

    private var style: SwitchTintVariant = SwitchTintVariant.PRIMARY
    private val greyColor by lazy {
        ThemeColors.getColor(context, R.color.grey)
    }

    /**
     * These state sets pair with the color arrays by index. A negative attribute id matches when
     * that state is absent, so entry 0 means unchecked and entry 1 means checked.
     */
    private var thumbStates: Array<IntArray> = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
    )

    private var thumbColors: IntArray = intArrayOf(
            greyColor,
            ThemeColors.getPrimaryColor(context)
    )

    private var trackColors: IntArray = intArrayOf(
            greyColor,
            ThemeColors.getPrimaryColor(context)
    )

    /**
     * The empty state set matches every state, so it must stay last; the first entry applies only
     * when the switch is both enabled and checked.
     */
    private var rippleStates: Array<IntArray> = arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked),
            intArrayOf()
    )

    /**
     * An alpha of 120 out of 255 makes the ripple roughly half transparent.
     */
    private var rippleColors: IntArray = intArrayOf(
            ColorUtils.setAlphaComponent(ThemeColors.getPrimaryColor(context), 120),
            ColorUtils.setAlphaComponent(greyColor, 120)

    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        when (style) {
            SwitchTintVariant.PRIMARY -> {
                trackDrawable?.let { drawable ->
                    DrawableCompat.setTintList(DrawableCompat.wrap(drawable), ColorStateList(thumbStates, trackColors))
                }
                (background as? RippleDrawable)?.setColor(ColorStateList(rippleStates, rippleColors))
            }
            else -> {
            }
        }
    }
}
