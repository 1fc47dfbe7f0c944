/*
 * Turns theme attributes, colour and dimension resources and dp values into colours and pixel
 * values, with getAttrColor as the one path every attribute colour goes through. Many members are
 * other names that pass straight to getAttrColor, getPrimaryColor, getColor or getDimenPixels, and
 * sendEmail and openUrl hand off to IntentLauncher. No state is kept; every result is read from
 * the given context.
 */
package m2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.NorneNo.KorkinoVashiSushi.R
import intents.IntentLauncher
import androidx.appcompat.R as AppCompatR

/** Resolves theme colours and resources. */
object ThemeColors {
    @ColorInt
    fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        // resolveRefs set to true follows references to a final value; an attribute missing from
        // the theme leaves value at its defaults, so the result is 0.
        context.theme.resolveAttribute(attr, value, true)
        // A reference to a colour resource is read through ContextCompat, which takes a state
        // list's default colour; an inline colour sits in data.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    fun themeColor(context: Context, @AttrRes attr: Int) = getAttrColor(context, attr)
    fun getColorAttr(context: Context, @AttrRes attr: Int) = getAttrColor(context, attr)
    fun attrColor(context: Context, @AttrRes attr: Int) = getAttrColor(context, attr)
    fun resolveColor(context: Context, @AttrRes attr: Int) = getAttrColor(context, attr)

    /** The screens' background colour. */
    @ColorInt
    fun background(context: Context): Int = getAttrColor(context, R.attr.colorBackground)

    /**
     * Unrounded, like dpToPx: 3 dp at density 2.625 gives 7.875.
     */
    fun dp(context: Context, value: Int): Float = value * context.resources.displayMetrics.density

    @ColorInt
    fun getPrimaryColor(context: Context): Int = getAttrColor(context, AppCompatR.attr.colorPrimary)
    fun primaryColor(context: Context) = getPrimaryColor(context)
    fun primary(context: Context) = getPrimaryColor(context)

    @ColorInt
    fun getAccentColor(context: Context): Int = getAttrColor(context, AppCompatR.attr.colorAccent)

    /** The colour icons and progress bars are tinted with. */
    @ColorInt
    fun tintColor(context: Context): Int = getPrimaryColor(context)

    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
    fun color(context: Context, @ColorRes id: Int) = getColor(context, id)

    /** [dp] in pixels, unrounded. */
    fun dpToPx(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density

    /**
     * getDimensionPixelSize rounds, and a non-zero size yields at least 1 px.
     */
    fun getDimenPixels(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)
    fun dimenPixels(context: Context, @DimenRes id: Int) = getDimenPixels(context, id)

    /** A mutated copy of the drawable, tinted with [color]. */
    fun tintDrawable(context: Context, @DrawableRes id: Int, @ColorInt color: Int): Drawable? =
        ContextCompat.getDrawable(context, id)?.mutate()?.apply { setColorFilter(color, PorterDuff.Mode.SRC_IN) }

    fun sendEmail(context: Context, email: String, subject: String, message: String) = IntentLauncher.sendEmail(context, email, subject, message)

    fun openUrl(context: Context, url: String, newTask: Boolean) = IntentLauncher.openUrl(context, url, newTask)
}
