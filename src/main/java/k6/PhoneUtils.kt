package k6

/** Phone numbers as the user types them, as the server takes them, and as screens show them. */
object PhoneUtils {
    /** The digits alone, as the server takes them; null when there are none. */
    fun normalizePhone(phone: String): String? = phone.filter { it.isDigit() }.ifEmpty { null }

    /** "+" and the digits in groups of three from the country code on: "+372 555 123 45". */
    fun format(phone: String?): String? {
        // Example: "+372 (555) 12345" gives "+372 555 123 45", where the last group may be short.
        // No digits gives null.
        val digits = phone?.let { normalizePhone(it) } ?: return null
        return "+" + digits.chunked(3).joinToString(" ")
    }
}
