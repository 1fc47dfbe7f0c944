/*
 * Image view that multiplies its drawable by a tint chosen at construction: the image_color
 * resource if one is given, otherwise the theme's colorIcon color. Setting image_tint_enable to
 * false skips the tint, and setImageColor can change it later.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.use
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors

open class BaseImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Lazy, so the colorIcon attribute is resolved only when a tint falls back to it.
     */
    private val greyColor by lazy {
        ThemeColors.getAttrColor(context, R.attr.colorIcon)
    }

    private var tintEnabled: Boolean = true

    init {
        val tint = if (attrs == null) {
            greyColor
        } else {
            // use recycles the TypedArray after the block, even if the block throws.
            context.theme.obtainStyledAttributes(attrs, R.styleable.BaseImageView, 0, 0).use {
                val colorResId = it.getResourceId(R.styleable.BaseImageView_image_color, 0)
                val tint = if (colorResId != 0) ThemeColors.getColor(context, colorResId) else greyColor
                tintEnabled = it.getBoolean(R.styleable.BaseImageView_image_tint_enable, true)
                tint
            }
        }
        if (tintEnabled) {
            setImageColor(tint)
        }
    }

    fun setImageColor(@ColorInt color: Int) {
        setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }
}
