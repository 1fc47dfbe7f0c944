package info

import android.content.Context
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import com.norneno.domain.App
import q1.SessionStore

/** Facts about the installed app and its user. */
object AppInfo {
    /**
     * toInt keeps only the low 32 bits of the long version code.
     */
    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()

    /** The signed-in session's id, or null before sign-in. */
    fun getUserId(): String? = SessionStore.getSessionId()

    /**
     * Read from the application instance, so no context is needed.
     */
    fun packageName(): String = App.instance.packageName

    /** This device's id for the app (Android's ANDROID_ID). */
    fun getDeviceId(): String? = Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID)
}
