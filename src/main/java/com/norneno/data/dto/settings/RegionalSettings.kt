package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.TextData
import com.norneno.data.dto.payment.Payment

/** Settings of the branch's region. */
data class RegionalSettings(
    @SerializedName("pickup_settings") val pickupSettings: PickupSettings? = null,
    @SerializedName("payments") val payments: List<Payment>? = null,
    /** The order form's fields. */
    @SerializedName("fields") val fields: List<TextData>? = null,
    @SerializedName("pre_order_settings") val preOrderSettings: PreOrderSettings? = null,
    @SerializedName("info") val info: RegionalInfo? = null,
)

/**
 * [minSum] is null when the server sends no minimum.
 */
data class PickupSettings(
    @SerializedName("min_sum") val minSum: Double? = null,
)

/** Orders for a later time: [enabled] offers them, [isAlways] takes every order so. */
data class PreOrderSettings(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("is_always") val isAlways: Boolean? = null,
)

/**
 * True when either flag is true. Null settings or null flags count as off, so isAlways alone
 * enables pre-orders even with enabled false.
 */
fun PreOrderSettings?.isEnable(): Boolean = this?.enabled == true || this?.isAlways == true

/**
 * The basket's extra rows and the region's options; either may be null.
 */
data class RegionalInfo(
    @SerializedName("cart") val cart: CartInfo? = null,
    @SerializedName("options") val options: RegionalOptions? = null,
)

/** The basket's extra rows: the lead time and a notice. */
data class CartInfo(
    @SerializedName("lead_time") val leadTime: Boolean? = null,
    @SerializedName("notice") val notice: String? = null,
)

/** Functions the region offers: [promoCode] takes promo codes in the basket, [isSupportFeedback] lets customers review their orders. */
data class RegionalOptions(
    @SerializedName("promo_code") val promoCode: Boolean? = null,
    @SerializedName("is_support_feedback") val isSupportFeedback: Boolean? = null,
)
