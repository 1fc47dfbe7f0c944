package worktime

import java.util.Calendar
import q1.AppConfig

/** A day's opening hours: its periods, "HH:mm" each. */
data class WorkTimeDay(val periods: List<Period>)

/**
 * isDayOff marks a day without hours; begin and end are then both 00:00.
 */
data class Period(val begin: String, val end: String, val isDayOff: Boolean = false)

/** Reads the current branch's opening hours. */
object WorkTimeHelper {
    /** The hours of [day]'s weekday; a day without hours is a day off, and no hours at all is open all day. */
    fun getWorkTimeDay(day: Calendar): WorkTimeDay {
        val days = AppConfig.currentBranch()?.workTime?.daysGlued ?: return WorkTimeDay(listOf(Period("00:00", "23:59")))
        // Calendar's weekdays start on Sunday (1); the branch's list starts on Monday.
        val period = days.getOrNull((day.get(Calendar.DAY_OF_WEEK) + 5) % 7)
        // Sunday is 1, giving (1 + 5) % 7 = 6, the last entry; Monday 2 gives 0. A missing entry,
        // begin or end gives one day-off period from 00:00 to 00:00.
        return WorkTimeDay(listOf(
            if (period?.begin == null || period.end == null) Period("00:00", "00:00", true) else Period(period.begin, period.end)
        ))
    }
}
