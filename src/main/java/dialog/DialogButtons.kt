package dialog

import androidx.appcompat.app.AlertDialog

/** An OK button that runs [onClick] and closes the dialog. */
fun AlertDialog.Builder.okButton(onClick: () -> Unit) {
    setPositiveButton(android.R.string.ok) { _, _ -> onClick() }
}
