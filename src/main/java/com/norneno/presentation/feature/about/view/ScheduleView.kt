/*
 * Shows one weekday row of a schedule: the localized day name and that day's working hours.
 * bindDay turns a zero-based index into a weekday through a lazily created calendar and
 * capitalizes the name. It then shows the all-day text, the day-off text for a period that renders
 * as "-", or the period's own trimmed text.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.delivery.TimePeriod
import java.util.Calendar
import java.util.Locale
import l2.CalendarUtils
import m2.bindView
import m2.getString
import m2.hide
import n3.Refreshable

class ScheduleView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Refreshable {

    private val dayTextView by bindView<TextView>(R.id.about_week_day)
    private val workTimeTextView by bindView<TextView>(R.id.about_work_time)
    private val dividerView by bindView<View>(R.id.about_divider)

    private val calendar by lazy { CalendarUtils.newCalendar() }

    fun bindDay(index: Int, day: TimePeriod) {
        // Index 0 selects Monday, so index 2 sets Calendar.MONDAY + 2, which is Wednesday. Each
        // call changes this view's one calendar instance.
        calendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY + index
        // A null display name becomes empty, so the capitalization below is skipped.
        var dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) ?: ""
        if (dayOfWeek.isNotEmpty()) {
            // Only the first character is upper-cased, locale-independently (uppercase() uses the
            // invariant locale), e.g. "monday" becomes "Monday".
            dayOfWeek = "${dayOfWeek[0]}".uppercase() + dayOfWeek.substring(1)
        }
        dayTextView.text = dayOfWeek
        val work = when {
            day.isAllDay() -> getString(R.string.pickup_address_all_day)
            else -> day.toString().trim()
        }
        // The "-" check runs on the trimmed text, so a period that renders as " - " also counts as
        // a day off.
        val workTime = when (work) {
            "-" -> getString(R.string.about_day_off)
            else -> work
        }
        workTimeTextView.text = workTime
    }

    override fun hideDivider() {
        dividerView.hide()
    }
}
