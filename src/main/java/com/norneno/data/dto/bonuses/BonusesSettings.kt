package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/**
 * The shop's bonus rules: an order earns [accrualPercent] of what is paid in money, and bonuses
 * pay at most [maxPaymentPercent] of an order. [hideAccrual] keeps what an order earns unshown.
 */
data class BonusesSettings(
    @SerializedName("hide_accrual") val hideAccrual: Boolean? = null,
    @SerializedName("registration_allowed") val registrationAllowed: Boolean? = null,
    @SerializedName("accrual_percent") val accrualPercent: Double? = null,
    @SerializedName("max_payment_percent") val maxPaymentPercent: Double? = null,
)
