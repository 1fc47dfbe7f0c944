/*
 * Shows one wheel entry per calendar day from minDate to maxDate and reports the chosen day as
 * year, zero-based Calendar month and day of month. setMinDate and setMaxDate move the bounds.
 * With update true, updateDayCount counts the days inclusively and populateDates rebuilds the
 * shared dates list and hands it to the wheel. A selection, whether by scrolling or through
 * setDate and selectDate, is matched against that list by its three fields, and dateListener
 * receives the result.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import l2.CalendarUtils
import l2.DateFormatter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class DateWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelPicker(context, attrs), WheelPicker.OnItemSelectedListener {

    private val dateFormat: DateFormatter by lazy { DateFormatter("EEE dd MMM", Locale.getDefault()) }

    private val dates: MutableList<DateItem> = mutableListOf()

    private var minDate: Calendar = CalendarUtils.newCalendar()

    /**
     * 1 week from today
     */
    private var maxDate: Calendar = CalendarUtils.newCalendar().apply {
        timeInMillis += DateUtils.WEEK_IN_MILLIS
    }

    init {
        setOnItemSelectedListener(this)
    }

    val date: DateItem?
        get() = dates.getOrNull(currentItemPosition)

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        dates.getOrNull(position)?.let { dateItem ->
            dateListener?.invoke(dateItem.year, dateItem.month, dateItem.dayOfMonth)
        }
    }

    /**
     * Inner so that toString can use the outer dateFormat. The month follows Calendar.MONTH, where
     * January is 0.
     */
    inner class DateItem(val year: Int, val month: Int, val dayOfMonth: Int) {

        private val calendar: Calendar by lazy {
            CalendarUtils.newCalendar().apply {
                set(year, month, dayOfMonth)
            }
        }

        override fun toString(): String {
            return dateFormat.format(calendar.time)
        }
    }

    private fun updateDayCount() {
        val endYear = maxDate.get(Calendar.YEAR)
        val startYear = minDate.get(Calendar.YEAR)
        val endDay = maxDate.get(Calendar.DAY_OF_YEAR)
        val startDay = minDate.get(Calendar.DAY_OF_YEAR)

        // Count is inclusive of both ends, e.g. day 100 to day 107 of one year gives 8 items.
        // Across years each year step counts the days of that year, 366 in a leap year.
        val daysCount: Int = when {
            endYear == startYear -> {
                endDay - startDay + 1
            }
            // For example, start day 360 of a 365-day year and end day 5 of the next year give 365
            // + 5 − 360 + 1 = 11 items.
            endYear > startYear -> {
                (startYear until endYear).sumOf { if (GregorianCalendar().isLeapYear(it)) 366 else 365 } + endDay - startDay + 1
            }
            else -> return // illegal
        }

        // An earlier end year returns above and leaves the old dates in place. Within one year, an
        // end day before the start day gives a count of zero or less, which produces an empty
        // list.
        populateDates(daysCount)
    }

    private fun populateDates(daysCount: Int) {
        // Works on a copy so minDate itself is not advanced. Adding to DAY_OF_MONTH rolls over
        // month and year ends.
        val calendar = CalendarUtils.newCalendar().apply {
            timeInMillis = minDate.timeInMillis
        }

        dates.clear()

        for (dayOffset in 0 until daysCount) {
            // The first item is minDate's own day.
            if (dayOffset != 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            val dateItem = DateItem(
                year = calendar.get(Calendar.YEAR),
                month = calendar.get(Calendar.MONTH),
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            )
            dates.add(dateItem)
        }

        setData(dates)
    }

    private fun selectDateItem(date: DateItem?, notifyListener: Boolean) {
        date ?: return
        // Matched by field values, because each DateItem is a new object.
        val index = dates.indexOfFirst { it.year == date.year && it.month == date.month && it.dayOfMonth == date.dayOfMonth }
        // The listener gets the requested date even when it is not in the list. In that case the
        // wheel falls back to the first item.
        if (notifyListener)
            dateListener?.invoke(date.year, date.month, date.dayOfMonth)
        setSelectedItemPosition(
            if (index < 0) {
                0
            } else {
                index
            },
            false
        )
    }

    fun setDate(calendar: Calendar, notifyListener: Boolean) {
        selectDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            notifyListener
        )
    }

    var dateListener: ((Int, Int, Int) -> Unit)? = null

    fun setMaxDate(timeMillis: Long, update: Boolean = true) {
        maxDate.timeInMillis = timeMillis
        // One minute is added before counting. For example, a time of 23:59 lands on the next day
        // and adds one more item.
        maxDate.add(Calendar.MINUTE, 1)
        if (update) updateDayCount()
    }

    /**
     * Unlike setMaxDate, update has no default here. Pass false for every bound but the last one
     * set, so the list is rebuilt only once.
     */
    fun setMinDate(timeMillis: Long, update: Boolean) {
        minDate.timeInMillis = timeMillis
        if (update) updateDayCount()
    }

    fun selectDate(year: Int, month: Int, dayOfMonth: Int, notifyListener: Boolean) {
        selectDateItem(DateItem(year, month, dayOfMonth), notifyListener = notifyListener)
    }
}
