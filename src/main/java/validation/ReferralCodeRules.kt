package validation

import java.util.Locale

/** The form of a referral code: six letters or digits, sent in capitals. */
object ReferralCodeRules {
    /**
     * The expected length; normalize does not check it.
     */
    fun codeLength(): Int = 6

    /** The code without spaces, in capitals; null when nothing is left. */
    fun normalize(code: String): String? = code.filterNot { it.isWhitespace() }.uppercase(Locale.ROOT).ifEmpty { null }
}
