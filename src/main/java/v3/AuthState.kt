package v3

/** The step the code screen shows: the registration fields, the code entry, or signed in. */
enum class AuthState {
    SIGN_UP,
    /**
     * The step where the code that was sent is typed in.
     */
    PIN,
    SUCCESS
}
