package e3

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors

/** Common styling of a screen's container. */
object ViewStyling {
    /** Pads the view by the system bars, so its content is not drawn under them. */
    fun applyInsets(view: View) {
        // The layout's own padding is saved once, so each new inset adds to it rather than to the
        // last padded value.
        val top = view.paddingTop
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, top + bars.top, v.paddingRight, bottom + bars.bottom)
            // The insets are passed on unconsumed, so children still get them.
            insets
        }
    }

    /** Gives the container the theme's background. */
    fun applyStyle(view: View) {
        view.setBackgroundColor(ThemeColors.getAttrColor(view.context, R.attr.colorBackground))
    }
}
