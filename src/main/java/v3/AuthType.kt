package v3

/** How the sign-in code is sent: SMS, a repeated SMS, or a call. */
enum class AuthType {
    SMS,
    NEXT_SMS,
    /**
     * The code comes by phone call rather than by SMS.
     */
    CALL
}
