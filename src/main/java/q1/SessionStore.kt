package q1

import android.content.Context
import com.norneno.domain.App

/** The signed-in session, kept in SharedPreferences. */
object SessionStore {
    private const val SESSION_ID = "session_id"

    private val prefs get() = App.instance.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getSessionId(): String? = prefs.getString(SESSION_ID, null)

    fun setSessionId(value: String?) = prefs.edit().putString(SESSION_ID, value).apply()

    fun isAuthorized(): Boolean = !getSessionId().isNullOrEmpty()

    fun clear() = prefs.edit().clear().apply()
}
