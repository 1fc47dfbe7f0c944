/*
 * Offers five-minute times for one selected date, bounded by that day's work periods from
 * WorkTimeHelper and by the earliest and latest moments. Each setter that can change the range can
 * call updateTimes. updateTimes rebuilds the shared times list, passes it to the wheel and
 * re-selects the previously chosen hours and minutes if they still exist. Times are counted as
 * slots (minute of day divided by 5), so 288 slots cover a day.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import l2.CalendarUtils
import l2.DateFormatter
import k6.DateUtils
import datetime.TimeUtils
import java.util.Calendar
import java.util.Locale
import worktime.WorkTimeHelper

class TimeWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelPicker(context, attrs) {

    private val timeFormat: DateFormatter by lazy { DateFormatter("HH:mm", Locale.getDefault()) }

    private val times: MutableList<TimeItem> = mutableListOf()

    /**
     * Defaults to one day ahead. It only trims slots when it falls on the selected date.
     */
    private var latestTime: Calendar = CalendarUtils.newCalendar().apply {
        add(Calendar.DAY_OF_MONTH, 1)
    }

    private var earliestTime: Calendar = CalendarUtils.newCalendar()

    private var selectedDate: Calendar = CalendarUtils.newCalendar()

    inner class TimeItem(val hours: Int, val minutes: Int) {

        private val calendar: Calendar by lazy {
            CalendarUtils.newCalendar().apply {
                set(Calendar.HOUR_OF_DAY, hours)
                set(Calendar.MINUTE, minutes)
            }
        }

        override fun toString(): String {
            return timeFormat.format(calendar.time)
        }
    }

    /**
     * Rounds down to a slot: 09:07 is minute 547, which gives slot 109. Results below 1 become 0.
     * toEndSlot differs only in the flag it passes to toSimpleTime.
     */
    private fun toStartSlot(c: Calendar): Long {
        val simpleTime = TimeUtils.toSimpleTime(c, false)
        val result = (simpleTime.hours * 60 + simpleTime.minutes) / 5
        return if (result > 0) result.toLong() else 0
    }

    private fun toEndSlot(c: Calendar): Long {
        val simpleTime = TimeUtils.toSimpleTime(c, true)
        val result = (simpleTime.hours * 60 + simpleTime.minutes) / 5
        return if (result <= 0) 0 else result.toLong()
    }

    private fun updateTimes() {
        val prevSelItem = times.getOrNull(currentItemPosition)

        times.clear()
        val workTimeDay = WorkTimeHelper.getWorkTimeDay(selectedDate)
        if (workTimeDay.periods.isEmpty() || (workTimeDay.periods.size == 1 && workTimeDay.periods[0].isDayOff)) {
            // day off: no time slots
        } else {
            var minTime = workTimeDay.periods[0].begin
            var maxTime = workTimeDay.periods[0].end

            // Both the begin and the end of each period are checked against both bounds, so the
            // span covers every period whichever of its ends is earlier.
            workTimeDay.periods.forEach {
                if (it.begin < minTime) {
                    minTime = it.begin
                }
                if (it.end < minTime) {
                    minTime = it.end
                }
                if (it.begin > maxTime) {
                    maxTime = it.begin
                }
                if (it.end > maxTime) {
                    maxTime = it.end
                }
            }

            var startSlot = toEndSlot(CalendarUtils.calendarOf(minTime))
            val maxTimeCalendar = CalendarUtils.calendarOf(maxTime)
            // a day has 288 five-minute slots
            var endSlot = 288L
            // A last time after 23:55 keeps all 288 slots. Otherwise the slot holding it is
            // included: 18:00 gives 216 + 1 = 217, so 18:00 is the last time offered. If that end
            // would fall before the start slot, the full day is kept.
            if (!(maxTimeCalendar.get(Calendar.HOUR_OF_DAY) == 23 && maxTimeCalendar.get(Calendar.MINUTE) > 55)) {
                val maxTimeSlot = toStartSlot(maxTimeCalendar) + 1
                if (maxTimeSlot >= startSlot) {
                    endSlot = maxTimeSlot
                }
            }

            if (DateUtils.isSameDay(selectedDate, earliestTime)) {
                // One slot past the earliest moment's slot, so the earliest moment's own slot is
                // never offered.
                val earliestTimeSlot = toEndSlot(earliestTime) + 1
                if (earliestTimeSlot > startSlot)
                    startSlot = earliestTimeSlot
            }

            if (DateUtils.isSameDay(selectedDate, latestTime)) {
                // endSlot is exclusive, so a latest time of 20:00 (slot 240) makes 19:55 the last
                // time offered.
                val latestTimeSlot = toStartSlot(latestTime)
                if (latestTimeSlot < endSlot)
                    endSlot = latestTimeSlot
            }

            for (slot in startSlot until endSlot) {
                // 300000 ms is five minutes, so this equals slot × 5. For example, slot 217 gives
                // minute 1085, which is 18:05.
                val minuteOfDay = 300000L * slot / 60000L
                val hours = (minuteOfDay / 60).toInt()
                // Stops once a slot would reach hour 24.
                if (hours >= 24) {
                    break
                }
                val minutes = (minuteOfDay % 60).toInt()
                times.add(TimeItem(hours, minutes))
            }
        }
        // A day off hands the wheel the empty list, so no slots of the previous day stay shown.
        setData(times)
        // The earlier choice is kept by value. If it is no longer in the list, the first slot is
        // selected.
        selectTimeItem(prevSelItem)
    }

    private fun selectTimeItem(time: TimeItem?) {
        time ?: return
        val index = times.indexOfFirst { it.hours == time.hours && it.minutes == time.minutes }
        setSelectedItemPosition(if (index < 0) 0 else index, false)
    }

    fun setLatestTime(timeMillis: Long, update: Boolean) {
        latestTime.timeInMillis = timeMillis
        if (update) updateTimes()
    }

    fun setEarliestTime(timeMillis: Long, update: Boolean) {
        earliestTime.timeInMillis = timeMillis
        if (update) updateTimes()
    }

    fun setSelectedDate(calendar: Calendar) {
        // Keeps the caller's Calendar object rather than a copy, so later changes to it affect the
        // next rebuild.
        selectedDate = calendar
        updateTimes()
    }

    /**
     * Null when the list is empty or the position is out of range.
     */
    val time: TimeItem?
        get() = times.getOrNull(currentItemPosition)

    fun selectTime(hours: Int, minutes: Int) {
        selectTimeItem(TimeItem(hours, minutes))
    }
}
