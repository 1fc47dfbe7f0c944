package intents

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Starts other apps. */
object IntentLauncher {
    /** Opens the dialer with [phone]; throws ActivityNotFoundException when no app can dial. */
    fun dialPhone(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
