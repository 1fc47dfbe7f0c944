package x1

/** What a caller of the network client wants done with the answer of one request. */
class CallbackBuilder<T> {
    /**
     * True unless showLoader(false) is called.
     */
    var isLoaderShown = true
        private set
    private var success: ((T) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null

    /** Whether the screen shows its loader while the request runs. */
    fun showLoader(show: Boolean) {
        isLoaderShown = show
    }

    /**
     * Setting a handler again replaces the earlier one.
     */
    fun onSuccess(action: (T) -> Unit) {
        success = action
    }

    fun onError(action: (Throwable) -> Unit) {
        error = action
    }

    /**
     * With no handler set, the result is dropped; error does the same with a failure.
     */
    fun success(result: T) {
        success?.invoke(result)
    }

    fun error(throwable: Throwable) {
        error?.invoke(throwable)
    }
}
