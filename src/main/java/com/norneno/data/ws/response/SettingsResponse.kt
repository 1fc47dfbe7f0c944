/*
 * The app-wide settings the server decides, read by Gson from JSON, covering colours, menu layout,
 * currency, bonuses and switches that hide the map or stop ordering.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.bonuses.BonusSettings
import com.norneno.data.dto.settings.ThemeSettings

/**
 * The Boolean and Int fields are non-null with no defaults, so Gson leaves a missing key as false
 * or 0, while the String and object fields stay null.
 */
data class SettingsResponse(
    @SerializedName("placeholder_url") val placeholderUrl: String?,
    @SerializedName("main_color") val mainColor: String?,
    @SerializedName("bottom_menu") val bottomMenu: Boolean,
    @SerializedName("round_number") val roundNumber: Int,
    @SerializedName("currency_symbol") val currencySymbol: String?,
    @SerializedName("theme") val theme: ThemeSettings?,
    @SerializedName("map_hidden") val mapHidden: Boolean,
    @SerializedName("title") val title: String?,
    @SerializedName("special_offers") val specialOffers: Boolean,
    @SerializedName("ordering_disabled") val orderingDisabled: Boolean,
    @SerializedName("text_input") val textInput: Boolean,
    @SerializedName("captcha_required") val captchaRequired: Boolean,
    @SerializedName("referral_code_enabled") val referralCodeEnabled: Boolean,
    @SerializedName("bonus_settings") val bonusSettings: BonusSettings?,
    @SerializedName("bonus_visible") val bonusVisible: Boolean,
    @SerializedName("privacy_url") val privacyUrl: String?,
)
