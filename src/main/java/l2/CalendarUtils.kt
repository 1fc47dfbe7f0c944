package l2

import java.util.Calendar
import java.util.Date

/** Calendars for the app's date logic. */
object CalendarUtils {
    /** A calendar set to now. */
    fun newCalendar(): Calendar = Calendar.getInstance()

    /**
     * Each call returns a new calendar in the default time zone, so callers may change it freely.
     */
    fun now(): Calendar = newCalendar()

    fun toCalendar(date: Date): Calendar = newCalendar().apply { time = date }

    /** Today at [time], "HH:mm". */
    fun calendarOf(time: String): Calendar = newCalendar().apply {
        set(Calendar.HOUR_OF_DAY, time.substringBefore(':').toInt())
        set(Calendar.MINUTE, time.substringAfter(':').toInt())
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
