package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/**
 * The shop's bonus programme: how bonuses are earned. An order earns [accrualPercent] of what is
 * paid in money (shown unless [hideAccrual]), bonuses pay at most [maxPaymentPercent] of an order,
 * and [registrationAllowed] offers signing up from the basket.
 */
data class BonusSettings(
    @SerializedName("rule_settings") val ruleSettings: RuleSettings? = null,
    @SerializedName("hide_accrual") val hideAccrual: Boolean? = null,
    @SerializedName("registration_allowed") val registrationAllowed: Boolean? = null,
    @SerializedName("accrual_percent") val accrualPercent: Double? = null,
    @SerializedName("max_payment_percent") val maxPaymentPercent: Double? = null,
) {
    /**
     * Every field defaults to null, so read the registration bonus through
     * ruleSettings?.accrual?.registrationBalance and handle null at each step.
     */
    data class RuleSettings(@SerializedName("accrual") val accrual: Accrual? = null)

    /** [registrationBalance]: the bonuses a new user gets for signing up; [feedback]: for a review. */
    data class Accrual(
        @SerializedName("registration_balance") val registrationBalance: Double? = null,
        @SerializedName("feedback") val feedback: Double? = null,
    )
}
