package k6

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors
import m2.dpToPx

/** Builds the rounded backgrounds of controls. */
object ShapeDrawableFactory {
    /**
     * Each call returns a new drawable, so changing one never alters another.
     */
    fun roundedDrawable(@ColorInt color: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }

    fun createRoundedDrawable(@ColorInt color: Int, radius: Float) = roundedDrawable(color, radius)

    /** Filled with [color] while the view is selected, otherwise an outline in [color] on no fill. */
    fun createFilled(context: Context, @ColorInt color: Int, radius: Float): Drawable = StateListDrawable().apply {
        // The selected entry must come first: the first matching state wins, and the empty set
        // matches every state.
        addState(intArrayOf(android.R.attr.state_selected), roundedDrawable(color, radius))
        addState(intArrayOf(), roundedRect(Color.TRANSPARENT, color, radius))
    }

    /** A field's background: [color] with the app's corner radius. */
    fun createBackground(context: Context, @ColorInt color: Int = ThemeColors.getAttrColor(context, R.attr.colorParameterBackground)): Drawable =
        roundedDrawable(color, context.resources.getDimension(R.dimen.main_radius))

    /** A transparent field with a thin outline in the icon colour and the app's corner radius. */
    fun createStroked(context: Context): Drawable = GradientDrawable().apply {
        // 1 dp in pixels, so the line keeps its width on every density.
        setStroke(context.dpToPx(1), ThemeColors.getAttrColor(context, R.attr.colorIcon))
        cornerRadius = context.resources.getDimension(R.dimen.main_radius)
    }

    /** A rounded rectangle filled with [fill] and outlined with [stroke]. */
    fun roundedRect(@ColorInt fill: Int, @ColorInt stroke: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(fill)
        // The stroke is 2 raw pixels, not dp, so it looks thinner on dense screens.
        setStroke(2, stroke)
        cornerRadius = radius
    }

    /** [selectedColor] while the view is selected, [color] otherwise. */
    fun createItemDrawable(context: Context, radius: Float, @ColorInt color: Int, @ColorInt selectedColor: Int): Drawable =
        StateListDrawable().apply {
            // The selected entry goes first, as the empty set matches every state.
            addState(intArrayOf(android.R.attr.state_selected), roundedDrawable(selectedColor, radius))
            addState(intArrayOf(), roundedDrawable(color, radius))
        }
}
