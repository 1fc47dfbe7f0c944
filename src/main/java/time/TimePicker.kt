package time

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import delivery.DeliveryInfo
import delivery.PickupInfo
import l2.CalendarUtils
import l2.DateFormatter
import q1.AppConfig
import java.util.Calendar

/** Picks the time an order is wanted for, on a day wheel and a time wheel. */
class TimePicker {
    private var onError: ((String) -> Unit)? = null
    private var onSelected: ((Calendar) -> Unit)? = null
    private var onClear: (() -> Unit)? = null

    fun setOnErrorListener(listener: (error: String) -> Unit) {
        onError = listener
    }

    fun setOnDateSelectedListener(listener: (Calendar) -> Unit) {
        onSelected = listener
    }

    fun setOnClearClickListener(listener: () -> Unit) {
        onClear = listener
    }

    fun formatTime(calendar: Calendar): String = DateFormatter("dd.MM HH:mm").format(calendar.time)

    /** The earliest an order can be ready: now plus the time delivery or pickup takes. */
    private fun earliest(): Calendar = CalendarUtils.newCalendar().apply {
        add(Calendar.MINUTE, if (AppConfig.isPickup()) PickupInfo.getPickupTime() else DeliveryInfo.getDeliveryTime())
    }

    fun isTimeValid(time: Calendar?, context: Context): Boolean = time != null && !time.before(earliest())

    /** Shows the wheels at [current] (or the earliest time); OK hands on a valid time or the error. */
    fun showTimePicker(context: Context, current: Calendar?) {
        val earliest = earliest()
        val dates = DateWheelPicker(context).apply { setMinDate(earliest.timeInMillis, true) }
        val times = TimeWheelPicker(context).apply {
            setEarliestTime(earliest.timeInMillis, false)
            setSelectedDate(earliest)
        }
        dates.dateListener = { year, month, day -> times.setSelectedDate(CalendarUtils.newCalendar().apply { set(year, month, day) }) }
        current?.let {
            dates.setDate(it, true)
            times.selectTime(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE))
        }
        val wheels = LinearLayout(context).apply {
            addView(dates, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(times, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        AlertDialog.Builder(context).setView(wheels)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val date = dates.date
                val time = times.time
                val chosen = if (date == null || time == null) null else CalendarUtils.newCalendar().apply {
                    set(date.year, date.month, date.dayOfMonth, time.hours, time.minutes, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                if (isTimeValid(chosen, context)) onSelected?.invoke(chosen!!) else onError?.invoke(context.getString(R.string.pre_order_time_invalid))
            }
            .setNeutralButton(R.string.pre_order_clear) { _, _ -> onClear?.invoke() }
            .show()
    }
}
