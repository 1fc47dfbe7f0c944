package l2

import java.util.Calendar
import java.util.Date

/** Calendars for the app's date logic. */
object CalendarUtils {
    val instance: CalendarUtils
        get() = this

    /** A calendar set to now. */
    fun newCalendar(): Calendar = Calendar.getInstance()

    fun now(): Calendar = newCalendar()

    fun toCalendar(date: Date): Calendar = newCalendar().apply { time = date }
}
