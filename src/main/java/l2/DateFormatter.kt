package l2

import java.text.SimpleDateFormat
import java.util.Locale

/** A date format for the app's screens. */
class DateFormatter(pattern: String, locale: Locale = Locale.getDefault()) : SimpleDateFormat(pattern, locale)
