package l2

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A date format for the app's screens. The first argument is a pattern, or a bare language code
 * (the app's language), which takes that language's medium date and short time.
 */
class DateFormatter(pattern: String, locale: Locale = Locale.getDefault()) : SimpleDateFormat(patternOf(pattern), locale) {
    companion object {
        /**
         * Only two-letter ISO 639 codes count as a language: "ru" takes that language's pattern,
         * while any other text, "dd.MM.yyyy" among it, is used as the pattern itself.
         */
        private fun patternOf(pattern: String): String =
            if (pattern in Locale.getISOLanguages()) {
                (DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale(pattern)) as SimpleDateFormat).toPattern()
            } else {
                pattern
            }

        fun defaultFormatter(): DateFormatter = DateFormatter("dd.MM.yyyy")
    }
}
