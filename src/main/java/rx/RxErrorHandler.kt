package rx

import io.reactivex.rxjava3.plugins.RxJavaPlugins

/** Routes errors that RxJava cannot deliver to a subscriber to [handler]. */
object RxErrorHandler {
    fun setErrorHandler(handler: (Throwable) -> Unit) {
        RxJavaPlugins.setErrorHandler(handler)
    }
}
