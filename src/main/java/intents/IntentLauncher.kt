package intents

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Starts other apps; each throws ActivityNotFoundException when no app can do the job. */
object IntentLauncher {
    /** Opens the dialer with [phone]. */
    fun dialPhone(context: Context, phone: String) {
        // ACTION_DIAL only fills in the dialer. No call is placed and no permission is needed.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun dial(context: Context, phone: String) = dialPhone(context, phone)

    /**
     * Opens a map app at the place, by its coordinates when both are known, else by its address;
     * [phone] is not part of a map link.
     */
    fun openRoute(context: Context, title: String?, address: String?, latitude: Double?, longitude: Double?, phone: String?) {
        // Example: 59.4, 24.7 and title "Shop" give "59.4,24.7(Shop)", with the bracketed text
        // labelling the pin. With no coordinates, the address alone is searched.
        val query = if (latitude != null && longitude != null) "$latitude,$longitude(${title.orEmpty()})" else address.orEmpty()
        // Encoded so commas, brackets and spaces survive in the query.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))))
    }

    /** Opens a mail app writing to [email] with the subject [subject] and the text [message]. */
    fun sendEmail(context: Context, email: String, subject: String, message: String) {
        // SENDTO with mailto: lets only mail apps answer.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, message))
    }

    /** Opens [url] in a browser, in a task of its own when [newTask]. */
    fun openUrl(context: Context, url: String, newTask: Boolean) {
        // newTask is needed when [context] is not an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }
}
