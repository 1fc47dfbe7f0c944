package version

import android.content.Context
import com.crashlytics.CrashlyticsManager

/** Runs the migrations a new app version or API level needs. */
class ChangeVersionManager(context: Context) {
    /**
     * Only logs the old version and the API-level flag to Crashlytics.
     */
    fun onVersionChanged(savedVersion: Int, apiLevelChanged: Boolean) {
        CrashlyticsManager.logMessage("version changed from $savedVersion, api level changed: $apiLevelChanged")
    }
}
