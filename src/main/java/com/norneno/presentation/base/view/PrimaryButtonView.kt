/*
 * Styles the button once, at construction: a rounded drawable in the primary colour with
 * main_radius corners becomes the background, and the text colour comes from the colorButtonText
 * attribute.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatButton
import com.NorneNo.KorkinoVashiSushi.R
import k6.ShapeDrawableFactory
import m2.ThemeColors

/** The app's main action button: rounded, in the theme's primary colour. */
open class PrimaryButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        // Runs after the superclass constructor, so it replaces any background set by XML or the
        // default button style.
        background = ShapeDrawableFactory.roundedDrawable(
            ThemeColors.getPrimaryColor(context), resources.getDimension(R.dimen.main_radius)
        )
        setTextColor(ThemeColors.getAttrColor(context, R.attr.colorButtonText))
    }
}
