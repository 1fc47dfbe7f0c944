package q1

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.bonuses.BonusSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.ThemeSettings
import com.norneno.domain.App

/** App-wide flags and server settings, kept in SharedPreferences. */
object AppPreferences {
    private const val FIRST_LAUNCH = "first_launch"
    private const val LOGS_ENABLED = "logs_enabled"
    private const val SAVED_VERSION_CODE = "saved_version_code"
    private const val SAVED_API_LEVEL = "saved_api_level"
    private const val PLACEHOLDER_URL = "placeholder_url"
    private const val BOTTOM_MENU = "bottom_menu_enabled"
    private const val THEME_SETTINGS = "theme_settings"
    private const val MAIN_COLOR = "main_color"
    private const val SERVER_URL = "server_url"
    private const val TOKEN = "token"
    private const val TITLE = "title"
    private const val SPECIAL_OFFERS = "special_offers"
    private const val ORDERING_DISABLED = "ordering_disabled"
    private const val CONTACTLESS_SERVICE = "contactless_service"
    private const val DO_NOT_CALL_BACK = "do_not_call_back"
    private const val SPREADING = "spreading"
    private const val TEXT_INPUT = "text_input"
    private const val CAPTCHA_REQUIRED = "captcha_required"
    private const val REFERRAL_CODE_ENABLED = "referral_code_enabled"
    private const val BONUS_SETTINGS = "bonus_settings"
    private const val BONUS_VISIBLE = "bonus_visible"
    private const val TEXT_SIZE = "text_size"

    internal val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun setFirstLaunch(value: Boolean) = prefs.edit().putBoolean(FIRST_LAUNCH, value).apply()

    fun setLogsEnabled(value: Boolean) = prefs.edit().putBoolean(LOGS_ENABLED, value).apply()

    fun getSavedVersionCode(): Int = prefs.getInt(SAVED_VERSION_CODE, 0)

    fun setSavedVersionCode(value: Int) = prefs.edit().putInt(SAVED_VERSION_CODE, value).apply()

    fun getSavedApiLevel(): Int = prefs.getInt(SAVED_API_LEVEL, 0)

    fun setSavedApiLevel(value: Int) = prefs.edit().putInt(SAVED_API_LEVEL, value).apply()

    /** URL of the fallback image; null means there is no placeholder. */
    fun placeholderUrl(): String? = prefs.getString(PLACEHOLDER_URL, null)

    fun setPlaceholderUrl(value: String?) = prefs.edit().putString(PLACEHOLDER_URL, value).apply()

    fun isBottomMenuEnabled(): Boolean = prefs.getBoolean(BOTTOM_MENU, false)

    fun setBottomMenuEnabled(value: Boolean) = prefs.edit().putBoolean(BOTTOM_MENU, value).apply()

    fun getThemeSettings(): ThemeSettings? =
        prefs.getString(THEME_SETTINGS, null)?.let { Gson().fromJson(it, ThemeSettings::class.java) }

    fun setThemeSettings(value: ThemeSettings?) =
        prefs.edit().putString(THEME_SETTINGS, value?.let { Gson().toJson(it) }).apply()

    /** The main colour as "#RRGGBB", or null when the server gave none. */
    fun getMainColor(): String? = prefs.getString(MAIN_COLOR, null)

    fun setMainColor(value: String?) = prefs.edit().putString(MAIN_COLOR, value).apply()

    /** Where the server answers; runs and tests point it at the stand-in on this machine. */
    fun getServerUrl(): String = prefs.getString(SERVER_URL, null) ?: App.instance.getString(R.string.server_url)

    fun setServerUrl(value: String?) = prefs.edit().putString(SERVER_URL, value).apply()

    /** The signed-in user's access token, or null before sign-in. */
    fun getToken(): String? = prefs.getString(TOKEN, null)

    /** The shop's name for the menu's title; null when the server gave none. */
    fun getTitle(): String? = prefs.getString(TITLE, null)

    fun setTitle(value: String?) = prefs.edit().putString(TITLE, value).apply()

    fun isSpecialOffersEnabled(): Boolean = prefs.getBoolean(SPECIAL_OFFERS, false)

    fun setSpecialOffersEnabled(value: Boolean) = prefs.edit().putBoolean(SPECIAL_OFFERS, value).apply()

    fun bonusesSettings(): BonusSettings? = getBonusSettings()

    fun isBonusEnabled(): Boolean = isBonusVisible()

    /** The app's night mode (AppCompatDelegate.MODE_NIGHT_*), which picks the art of some icons. */
    fun currentTheme(): Int = AppCompatDelegate.getDefaultNightMode()

    /** The region's settings, from the current branch. */
    fun getRegionalSettings(): RegionalSettings? = AppConfig.currentBranch()?.regionalSettings
    fun regionalSettings(): RegionalSettings? = getRegionalSettings()

    /** The size of the app's text, in sp. */
    val textSize: Float get() = prefs.getFloat(TEXT_SIZE, 14f)

    fun isBonusesEnabled(): Boolean = isBonusEnabled()

    fun isBonusesRegistrationAllowed(): Boolean = bonusesSettings()?.registrationAllowed == true

    /** Functions the shop turns on or off. */
    object GROUP_FUNCTIONS {
        fun isOrderingDisabled(): Boolean = prefs.getBoolean(ORDERING_DISABLED, false)

        fun setOrderingDisabled(value: Boolean) = prefs.edit().putBoolean(ORDERING_DISABLED, value).apply()
    }

    /** The order form's checkbox choices, kept for the next order. */
    fun putContactlessService(value: Boolean) = prefs.edit().putBoolean(CONTACTLESS_SERVICE, value).apply()

    fun putDoNotCallBack(value: Boolean) = prefs.edit().putBoolean(DO_NOT_CALL_BACK, value).apply()

    fun putSpreading(value: Boolean) = prefs.edit().putBoolean(SPREADING, value).apply()

    /** Whether a filled form field shows as plain text rather than an input. */
    var isTextInputEnabled: Boolean
        get() = prefs.getBoolean(TEXT_INPUT, false)
        set(value) = prefs.edit().putBoolean(TEXT_INPUT, value).apply()
    fun isContactlessService(): Boolean = prefs.getBoolean(CONTACTLESS_SERVICE, false)

    fun isDoNotCallBack(): Boolean = prefs.getBoolean(DO_NOT_CALL_BACK, false)

    fun isSpreading(): Boolean = prefs.getBoolean(SPREADING, false)

    /** Sign-in: whether the phone goes with a captcha, and whether a referral code can be given. */
    fun isCaptchaRequired(): Boolean = prefs.getBoolean(CAPTCHA_REQUIRED, false)

    fun setCaptchaRequired(value: Boolean) = prefs.edit().putBoolean(CAPTCHA_REQUIRED, value).apply()

    fun isReferralCodeEnabled(): Boolean = prefs.getBoolean(REFERRAL_CODE_ENABLED, false)

    fun setReferralCodeEnabled(value: Boolean) = prefs.edit().putBoolean(REFERRAL_CODE_ENABLED, value).apply()

    fun getBonusSettings(): BonusSettings? =
        prefs.getString(BONUS_SETTINGS, null)?.let { Gson().fromJson(it, BonusSettings::class.java) }

    fun setBonusSettings(value: BonusSettings?) = prefs.edit().putString(BONUS_SETTINGS, value?.let { Gson().toJson(it) }).apply()

    /** Whether the shop shows its bonuses to the users. */
    fun isBonusVisible(): Boolean = prefs.getBoolean(BONUS_VISIBLE, false)

    fun setBonusVisible(value: Boolean) = prefs.edit().putBoolean(BONUS_VISIBLE, value).apply()
}
