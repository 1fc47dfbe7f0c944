/*
 * Text view that resolves android:text resources through ResourceUtils and supports a PRIMARY
 * variant that pins the text color to the theme's primary color. The variant comes from
 * text_view_variant at inflation or from a text appearance style. Both setTextColor overrides
 * check it, so any color set while the variant is PRIMARY is replaced. Disabling the view also
 * dims it.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.NorneNo.KorkinoVashiSushi.R
import utils.ResourceUtils
import m2.ThemeColors

open class BaseTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(attrs)
    }

    enum class TextStyleVariant {
        PRIMARY,
        NONE
    }

    /**
     * Null until applyAttributes or setTextAppearance runs; both setTextColor overrides treat null
     * like NONE.
     */
    private var style: TextStyleVariant? = null

    private fun applyAttributes(attrs: AttributeSet?) {
        style = if (attrs == null) {
            TextStyleVariant.NONE
        } else {
            val typedArray =
                    context.theme
                        .obtainStyledAttributes(attrs, R.styleable.BaseTextView, 0, 0)
            // This holds the android:text string resource id, and 0 means the
            // text was missing or was a literal.
            val textResId = typedArray.getResourceId(R.styleable.BaseTextView_android_text, 0)
            if (textResId != 0) {
                text = if (!isInEditMode)
                    ResourceUtils.getString(textResId)
                else context.getString(textResId)
            }
            // Only the value 0 selects PRIMARY; a missing attribute reads as -1 and, like any
            // other value, gives NONE.
            val variant = typedArray.getInt(R.styleable.BaseTextView_text_view_variant, -1)
            typedArray.recycle()
            when (variant) {
                0 -> TextStyleVariant.PRIMARY
                else -> TextStyleVariant.NONE
            }
        }
        // The color is applied after style is assigned so that the setTextColor override sees the
        // new variant.
        if (style == TextStyleVariant.PRIMARY) {
            setTextColor(ThemeColors.getPrimaryColor(context))
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled text is drawn at 40% opacity.
        alpha = if (enabled) 1f else 0.4f
    }

    override fun setTextAppearance(styleId: Int) {
        setTextAppearance(context, styleId)
    }

    /**
     * Reading the variant first means that the color set next, and any color the appearance
     * applies through setTextColor, follow the new variant.
     */
    override fun setTextAppearance(context: Context, resId: Int) {
        context.obtainStyledAttributes(resId, R.styleable.BaseTextView).apply {
            style = when (getInt(R.styleable.BaseTextView_text_view_variant, -1)) {
                0 -> TextStyleVariant.PRIMARY
                else -> TextStyleVariant.NONE
            }
            recycle()
        }

        // Setting the current default color again lets a PRIMARY variant take effect at once, even
        // when the appearance defines no text color.
        setTextColor(textColors?.defaultColor ?: Color.BLACK)

        super.setTextAppearance(context, resId)
    }

    final override fun setTextColor(color: Int) {
        val newColor = when (style) {
            TextStyleVariant.PRIMARY -> ThemeColors.getPrimaryColor(context)
            else -> color
        }
        super.setTextColor(newColor)
    }

    final override fun setTextColor(colors: ColorStateList?) {
        if (style == TextStyleVariant.PRIMARY) {
            super.setTextColor(ColorStateList.valueOf(ThemeColors.getPrimaryColor(context)))
        } else {
            super.setTextColor(colors)
        }
    }
}
