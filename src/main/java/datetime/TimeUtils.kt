package datetime

import java.util.Calendar

/** Hours and minutes of a day. */
data class SimpleTime(val hours: Int, val minutes: Int)

object TimeUtils {
    /** The time of day of [calendar]; with [roundUp] a started minute counts as a whole one. */
    fun toSimpleTime(calendar: Calendar, roundUp: Boolean): SimpleTime {
        val started = calendar.get(Calendar.SECOND) > 0 || calendar.get(Calendar.MILLISECOND) > 0
        // Example: 10:59:30 with roundUp gives 659 + 1 = 660 minutes, which is 11:00. A time on a
        // whole minute is never rounded.
        val minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + if (roundUp && started) 1 else 0
        return SimpleTime(minutes / 60, minutes % 60)
    }
}
