package info

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import q1.SessionStore

/** Facts about the installed app and its user. */
object AppInfo {
    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()

    /** The signed-in session's id, or null before sign-in. */
    fun getUserId(): String? = SessionStore.getSessionId()
}
