package q1

import android.content.Context
import com.google.gson.Gson
import com.norneno.data.dto.User
import com.norneno.data.dto.auth.Client
import com.norneno.domain.App

/** The signed-in session, kept in SharedPreferences. */
object SessionStore {
    private const val SESSION_ID = "session_id"
    private const val CLIENT = "client"
    private const val USER = "user"
    private const val LAST_SEND_TIME = "last_send_time"

    private val prefs get() = App.instance.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun getSessionId(): String? = prefs.getString(SESSION_ID, null)

    fun setSessionId(value: String?) = prefs.edit().putString(SESSION_ID, value).apply()

    /** The signed-in user's account, or null before sign-in. */
    fun getClient(): Client? = prefs.getString(CLIENT, null)?.let { Gson().fromJson(it, Client::class.java) }

    fun setClient(value: Client?) = prefs.edit().putString(CLIENT, value?.let { Gson().toJson(it) }).apply()

    /** What the user last entered in the order form, with the payment chosen. */
    fun getUser(): User = prefs.getString(USER, null)?.let { Gson().fromJson(it, User::class.java) } ?: User()

    fun saveUser(user: User) = prefs.edit().putString(USER, Gson().toJson(user)).apply()

    /** When the last sign-in code was asked for, in milliseconds; 0 before any. */
    var lastSendTime: Long
        get() = prefs.getLong(LAST_SEND_TIME, 0)
        set(value) = prefs.edit().putLong(LAST_SEND_TIME, value).apply()

    fun isAuthorized(): Boolean = !getSessionId().isNullOrEmpty()

    fun clear() = prefs.edit().clear().apply()
}
