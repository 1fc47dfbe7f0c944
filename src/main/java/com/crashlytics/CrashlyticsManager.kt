// Stand-in for the crash-reporting service, which can't run here: it logs through android.util.Log.
package com.crashlytics

import android.util.Log

object CrashlyticsManager {
    private const val TAG = "Crashlytics"

    fun setAppName(appName: String, pointZone: String) {
        Log.i(TAG, "app $appName, zone $pointZone")
    }

    /**
     * A null id is logged as the text "null".
     */
    fun setUserId(id: String?) {
        Log.i(TAG, "user $id")
    }

    fun logMessage(message: String) {
        Log.i(TAG, message)
    }

    fun logThrowable(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
