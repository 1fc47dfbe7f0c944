package m2

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** Shows a plain alert with [message]; [build] adds its buttons. */
fun Context.showDialog(message: String, build: AlertDialog.Builder.() -> Unit) {
    // [build] runs after the message is set, so it may add buttons or replace the message; the
    // dialog shows at once.
    AlertDialog.Builder(this).setMessage(message).apply(build).show()
}

fun Context.showDialog(@StringRes message: Int, build: AlertDialog.Builder.() -> Unit) = showDialog(getString(message), build)
/**
 * The same plain alert as showDialog; nothing sets it apart as a warning.
 */
fun Context.showWarning(@StringRes message: Int, build: AlertDialog.Builder.() -> Unit) = showDialog(message, build)

/** An alert holding [view] below its title and message, built but not shown. */
fun Context.createDialog(
    title: String?,
    message: String?,
    cancelable: Boolean,
    view: View?,
    build: AlertDialog.Builder.() -> Unit
): AlertDialog = AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
    .setView(view).apply(build).create()
