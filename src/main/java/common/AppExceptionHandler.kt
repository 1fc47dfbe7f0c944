package common

import android.content.Context
import com.crashlytics.CrashlyticsManager

/** Reports an uncaught exception, then hands it to the handler that was installed before. */
class AppExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * This is read when the handler is built, so build it before installing it as the default.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        CrashlyticsManager.logMessage("uncaught in ${thread.name} of ${context.packageName}")
        CrashlyticsManager.logThrowable(throwable)
        // With no earlier handler, the exception ends here once reported.
        previous?.uncaughtException(thread, throwable)
    }
}
