/*
 * Extensions for AlertDialog.Builder. positiveButton and negativeButton wrap the framework setters
 * so the action takes no dialog or index arguments. Every other name forwards to one of these two,
 * with OK or Cancel as the default label, and DialogBuilderUtils offers the same calls as plain
 * functions that take the builder.
 */
package dialog

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The positive button: [action] runs and the dialog closes. */
fun AlertDialog.Builder.positiveButton(@StringRes text: Int = android.R.string.ok, action: () -> Unit) {
    // The listener drops the dialog and button index and calls only the action.
    setPositiveButton(text) { _, _ -> action() }
}

/**
 * These five all end in positiveButton; only addButton and addPositiveButton pass a label, and the
 * rest use OK.
 */
fun AlertDialog.Builder.okButton(onClick: () -> Unit) = positiveButton(action = onClick)
fun AlertDialog.Builder.addAction(action: () -> Unit) = positiveButton(action = action)
fun AlertDialog.Builder.addButton(@StringRes text: Int = android.R.string.ok, action: () -> Unit) = positiveButton(text, action)
fun AlertDialog.Builder.addPositive(action: () -> Unit) = positiveButton(action = action)
fun AlertDialog.Builder.addPositiveButton(@StringRes text: Int, action: () -> Unit) = positiveButton(text, action)

/** The negative button: [action] runs and the dialog closes. */
fun AlertDialog.Builder.negativeButton(@StringRes text: Int = android.R.string.cancel, action: () -> Unit) {
    setNegativeButton(text) { _, _ -> action() }
}

/**
 * Both end in negativeButton; addNegative always uses the Cancel label.
 */
fun AlertDialog.Builder.addNegative(action: () -> Unit) = negativeButton(action = action)
fun AlertDialog.Builder.addCancelButton(@StringRes text: Int = android.R.string.cancel, action: () -> Unit) = negativeButton(text, action)

/** The same buttons for callers that pass the builder. */
object DialogBuilderUtils {
    fun positiveButton(builder: AlertDialog.Builder, action: () -> Unit) = builder.positiveButton(action = action)
    fun setOkButton(builder: AlertDialog.Builder, action: () -> Unit) = builder.positiveButton(action = action)
    fun setPositiveButton(builder: AlertDialog.Builder, @StringRes text: Int, action: () -> Unit) = builder.positiveButton(text, action)
    fun negativeButton(builder: AlertDialog.Builder, action: () -> Unit) = builder.negativeButton(action = action)
}
