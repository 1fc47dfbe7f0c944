package k6

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import l2.CalendarUtils

/** Date comparisons. */
object DateUtils {
    /**
     * Compares each calendar's own fields, in its own time zone.
     */
    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /**
     * Gives [callback] the calendar days from today to [date] (0 today, 1 tomorrow, negative when
     * past), then the time left split into hours of a day, minutes, seconds and milliseconds.
     */
    fun calculateDaysLeft(date: Date, callback: (days: Int, hours: Int, minutes: Int, seconds: Int, millis: Int) -> Unit) {
        val now = CalendarUtils.now()
        // Negative once the date has passed, and then every part below is negative too.
        val left = date.time - now.timeInMillis
        // Rounded, since a day across a clock change is an hour shorter or longer.
        val days = Math.round((startOfDay(CalendarUtils.toCalendar(date)) - startOfDay(now)) / DAY_MILLIS).toInt()
        // Example: 90,061,001 ms left gives 1 hour (25 % 24), 1 minute, 1 second and 1
        // millisecond.
        callback(
            days,
            (TimeUnit.MILLISECONDS.toHours(left) % 24).toInt(),
            (TimeUnit.MILLISECONDS.toMinutes(left) % 60).toInt(),
            (TimeUnit.MILLISECONDS.toSeconds(left) % 60).toInt(),
            (left % 1000).toInt()
        )
    }

    /**
     * A Double so the division keeps its fraction for rounding.
     */
    private const val DAY_MILLIS = 86_400_000.0

    /**
     * Works on a clone so the caller's calendar keeps its time.
     */
    private fun startOfDay(calendar: Calendar): Long = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
