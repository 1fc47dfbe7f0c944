package p4

import java.util.Locale

/** Writes a span of time as "HH:mm:ss". */
object TimeTextFormatter {
    fun format(millis: Long): String {
        // Negative spans show as 00:00:00, and hours are not capped: 90000000 ms gives 25:00:00.
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** A number of minutes as "HH:mm:ss". */
    fun format(minutes: Int): String = format(minutes * 60_000L)
}
