package utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import builder.DialogButton
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors
import m2.createDialog
import m2.showDialog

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

    fun showDialog(context: Context, message: String, build: AlertDialog.Builder.() -> Unit) = context.showDialog(message, build)
    fun showDialog(context: Context, @StringRes message: Int, build: AlertDialog.Builder.() -> Unit) = context.showDialog(message, build)
    fun showMessage(context: Context, message: String, build: AlertDialog.Builder.() -> Unit) = context.showDialog(message, build)

    /** Shows an alert holding the input [view]. */
    fun showInputDialog(context: Context, title: String, message: String?, cancelable: Boolean, view: View, build: AlertDialog.Builder.() -> Unit) =
        context.createDialog(title, message, cancelable, view, build).show()
}
