// Stand-in for Google Pay, which can't run here: it is never available, so its payment methods are left out.
package googlepay

object GooglePayAvailability {
    /**
     * Always false, so callers never offer these payment methods.
     */
    fun isAvailable(): Boolean = false
}
