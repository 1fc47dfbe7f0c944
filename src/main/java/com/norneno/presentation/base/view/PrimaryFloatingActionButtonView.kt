/*
 * Colours the button once, at construction: the fill uses the theme's primary colour and the icon
 * uses colorButtonText. Each is a single-colour list, so pressed and other states look alike.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import m2.ThemeColors

/** A floating action button in the theme's primary colour. */
class PrimaryFloatingActionButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = com.google.android.material.R.attr.floatingActionButtonStyle
) : FloatingActionButton(context, attrs, defStyleAttr) {

    init {
        // Set in init, after the superclass has read the XML attributes, so these replace any tint
        // given there.
        backgroundTintList = ColorStateList.valueOf(ThemeColors.getPrimaryColor(context))
        imageTintList = ColorStateList.valueOf(ThemeColors.getAttrColor(context, R.attr.colorButtonText))
    }
}
