package m2

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Shows a plain alert with [message]; [build] adds its buttons. */
fun Context.showDialog(message: String, build: AlertDialog.Builder.() -> Unit) {
    AlertDialog.Builder(this).setMessage(message).apply(build).show()
}
