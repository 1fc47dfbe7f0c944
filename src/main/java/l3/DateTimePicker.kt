package l3

import android.content.Context
import android.widget.DatePicker
import android.widget.FrameLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A date picker for dialogs: the picked date as the server takes it (yyyy-MM-dd) and as screens show it. */
class DateTimePicker(context: Context) : FrameLayout(context) {
    private val picker = DatePicker(context).also { addView(it) }

    /** The latest year that can be picked ends on its 31 December. */
    fun setMaxYear(year: Int) {
        // Calendar.set keeps the current time of day, so the limit falls at the present clock time
        // on 31 December of that year.
        val max = Calendar.getInstance().apply { set(year, Calendar.DECEMBER, 31) }
        picker.maxDate = max.timeInMillis
        // A date already past the new limit is pulled back into that year, keeping its month and
        // day.
        if (picker.year > year) picker.updateDate(year, picker.month, picker.dayOfMonth)
    }

    /**
     * The month is zero-based, hence + 1: 5 March 2024 gives "2024-03-05"; Locale.ROOT keeps the
     * digits ASCII.
     */
    val date: String?
        get() = String.format(Locale.ROOT, "%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth)

    val formattedDate: String
        get() = formatDate(date.orEmpty())

    /** A yyyy-MM-dd date as dd.MM.yyyy; other text as it is. */
    fun formatDate(raw: String): String = try {
        // Text that is not yyyy-MM-dd throws ParseException and comes back unchanged, so an empty
        // date shows as empty.
        SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(raw)!!)
    } catch (e: ParseException) {
        raw
    }
}
