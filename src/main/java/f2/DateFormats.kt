package f2

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** Date formats shown in the app. */
object DateFormats {
    /**
     * SimpleDateFormat keeps state, so use this shared one from one thread at a time.
     */
    @JvmField
    val Formatter: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
}
