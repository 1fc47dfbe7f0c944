package k6

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt

/** Builds the rounded backgrounds of controls. */
object ShapeDrawableFactory {
    fun roundedDrawable(@ColorInt color: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }

    fun createRoundedDrawable(@ColorInt color: Int, radius: Float) = roundedDrawable(color, radius)

    /** [selectedColor] while the view is selected, [color] otherwise. */
    fun createItemDrawable(context: Context, radius: Float, @ColorInt color: Int, @ColorInt selectedColor: Int): Drawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), roundedDrawable(selectedColor, radius))
            addState(intArrayOf(), roundedDrawable(color, radius))
        }
}
