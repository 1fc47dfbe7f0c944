/*
 * Top-level helpers for string, colour, dimension and style lookups that take no receiver, each
 * passing the call to ResourceUtils, ThemeColors or the Context and TextView extensions. getBitmap
 * alone does its own work, turning a tinted drawable into a bitmap.
 */
package m2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.NorneNo.KorkinoVashiSushi.R
import utils.ResourceUtils

fun getString(@StringRes id: Int): String = ResourceUtils.getString(id)
fun string(@StringRes id: Int): String = getString(id)

@ColorInt
fun getAccentColor(context: Context): Int = ThemeColors.getAccentColor(context)

@ColorInt
fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int = ThemeColors.getAttrColor(context, attr)

/**
 * Rounds to whole pixels, unlike ThemeColors.dpToPx, which returns an unrounded Float.
 */
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

/** The colour icons are tinted with. */
@ColorInt
fun iconTint(context: Context): Int = ThemeColors.getAttrColor(context, R.attr.colorIcon)

/** The theme's main colour. */
@ColorInt
fun getThemeColor(context: Context): Int = ThemeColors.getPrimaryColor(context)

@ColorInt
fun getThemeColor(context: Context, @AttrRes attr: Int): Int = ThemeColors.getAttrColor(context, attr)

/** The drawable tinted with [tint], drawn into a bitmap (for RemoteViews). */
fun getBitmap(context: Context, @DrawableRes id: Int, @ColorInt tint: Int): Bitmap? {
    // mutate keeps the tint from reaching other uses of the same drawable resource; when no
    // drawable comes back, the result is null.
    val drawable = ContextCompat.getDrawable(context, id)?.mutate() ?: return null
    drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN)
    // A drawable without an intrinsic size reports -1, and coerceAtLeast turns that into 1, since
    // createBitmap rejects sizes below 1.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
    drawable.draw(Canvas(bitmap))
    return bitmap
}

fun setTextAppearanceCompat(textView: TextView, @StyleRes style: Int) = textView.setCustomTextStyle(style)
