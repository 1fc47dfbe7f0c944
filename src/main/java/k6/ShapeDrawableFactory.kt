package k6

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors

/** Builds the rounded backgrounds of controls. */
object ShapeDrawableFactory {
    fun roundedDrawable(@ColorInt color: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }

    fun createRoundedDrawable(@ColorInt color: Int, radius: Float) = roundedDrawable(color, radius)

    /** A rounded rectangle filled with [fill] and outlined with [stroke]. */
    fun roundedRect(@ColorInt fill: Int, @ColorInt stroke: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(fill)
        setStroke(2, stroke)
        cornerRadius = radius
    }

    /** A block's rounded background, in the screens' background colour unless [color] is given. */
    fun createBackground(context: Context, @ColorInt color: Int = ThemeColors.background(context)): Drawable =
        roundedDrawable(color, context.resources.getDimension(R.dimen.main_radius))

    /** [selectedColor] while the view is selected, [color] otherwise. */
    fun createItemDrawable(context: Context, radius: Float, @ColorInt color: Int, @ColorInt selectedColor: Int): Drawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), roundedDrawable(selectedColor, radius))
            addState(intArrayOf(), roundedDrawable(color, radius))
        }
}
