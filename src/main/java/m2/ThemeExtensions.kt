package m2

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import k6.ShapeDrawableFactory
import com.google.android.material.R as MaterialR

/**
 * Resolved against this context's theme, the same way getColorFromAttr resolves it.
 */
@ColorInt
fun Context.materialThemeBased(@AttrRes attr: Int): Int = getColorFromAttr(attr)

/** The theme's colour for content drawn on its background. */
@ColorInt
fun Context.getColorOnBackground(): Int = getColorFromAttr(MaterialR.attr.colorOnBackground)

/** A background of [backgroundColor] with corners of [radius], and [padding] on every side. */
fun View.setRoundedBackground(radius: Int, padding: Int, @ColorInt backgroundColor: Int) {
    // Replaces any earlier background, and the padding replaces the view's own on all four sides.
    background = ShapeDrawableFactory.roundedDrawable(backgroundColor, radius.toFloat())
    setPadding(padding, padding, padding, padding)
}

/** The modifier rows' name for [setRoundedBackground]; they pass false for [flag], which changes nothing. */
fun View.setRoundBackground(radius: Int, padding: Int, flag: Boolean, @ColorInt color: Int) = setRoundedBackground(radius, padding, color)
