/*
 * Sets a PorterDuff colour filter on a drawable, with the blend mode picked from a one-entry enum;
 * tint is another name for setColorFilter.
 */
package k6

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** Colours drawables with a colour filter. */
object DrawableTintUtils {
    enum class TintMode(val mode: PorterDuff.Mode) {
        SRC_IN(PorterDuff.Mode.SRC_IN)
    }

    fun setColorFilter(drawable: Drawable?, @ColorInt color: Int, mode: TintMode) {
        // A null drawable is left alone.
        drawable?.colorFilter = PorterDuffColorFilter(color, mode.mode)
    }

    fun tint(drawable: Drawable?, @ColorInt color: Int, mode: TintMode) = setColorFilter(drawable, color, mode)
}
