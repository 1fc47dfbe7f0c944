package utils

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import builder.DialogButton
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors

/** Builds dialog parts. */
object DialogHelper {
    /**
     * Adds one button per entry to [container], tagged with the entry's tag; a click runs the
     * action, then hides the sheet when the button asks for it. Returns the buttons' total height.
     */
    fun createButtons(container: ViewGroup, buttons: List<DialogButton>, hideSheet: () -> Unit): Int {
        val context = container.context
        val height = ThemeColors.getDimenPixels(context, R.dimen.dialog_button_height)
        buttons.forEach { button ->
            container.addView(AppCompatButton(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                text = button.text
                tag = button.tag
                setTextColor(ThemeColors.getAttrColor(context, R.attr.colorButtonText))
                setBackgroundColor(ThemeColors.getPrimaryColor(context))
                setOnClickListener {
                    button.action()
                    if (button.hideOnClick) hideSheet()
                }
            })
        }
        return height * buttons.size
    }
}
