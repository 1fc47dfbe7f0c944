package logging

import android.app.Application
import android.util.Log

/** Starts the app's logging: logs go to android.util.Log. */
object LoggerInitializer {
    fun init(app: Application) {
        // Writes one line only; calling init again logs it again.
        Log.i("App", "started ${app.packageName}")
    }
}
