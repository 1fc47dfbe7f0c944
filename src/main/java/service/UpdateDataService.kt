package service

import a2.NorneNoController
import com.crashlytics.CrashlyticsManager
import com.norneno.data.ws.request.SettingsRequest
import com.norneno.data.ws.response.SettingsResponse
import q1.AppConfig
import q1.AppPreferences
import x1.CallbackBuilder

/** Refreshes what the app keeps from the server. */
class UpdateDataService(private val controller: NorneNoController) {
    fun updateData() {
        controller.execute(SettingsRequest(), CallbackBuilder<SettingsResponse>().apply {
            showLoader(false)
            onSuccess { settings ->
                AppPreferences.setPlaceholderUrl(settings.placeholderUrl)
                AppPreferences.setMainColor(settings.mainColor)
                AppPreferences.setBottomMenuEnabled(settings.bottomMenu)
                AppPreferences.setThemeSettings(settings.theme)
                AppPreferences.setTitle(settings.title)
                AppPreferences.setSpecialOffersEnabled(settings.specialOffers)
                AppPreferences.GROUP_FUNCTIONS.setOrderingDisabled(settings.orderingDisabled)
                AppPreferences.isTextInputEnabled = settings.textInput
                AppConfig.setRoundNumber(settings.roundNumber)
                AppConfig.setCurrencySymbol(settings.currencySymbol)
                AppConfig.setMapHidden(settings.mapHidden)
                AppPreferences.setCaptchaRequired(settings.captchaRequired)
                AppPreferences.setReferralCodeEnabled(settings.referralCodeEnabled)
                AppPreferences.setBonusSettings(settings.bonusSettings)
                AppPreferences.setBonusVisible(settings.bonusVisible)
                AppConfig.setPrivacyUrl(settings.privacyUrl)
            }
            onError { CrashlyticsManager.logThrowable(it) }
        })
    }
}
