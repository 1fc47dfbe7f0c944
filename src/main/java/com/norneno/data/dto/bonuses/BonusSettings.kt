package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** The shop's bonus programme: how bonuses are earned; with [hideAccrual] the bonuses an order earns are not shown. */
data class BonusSettings(
    @SerializedName("rule_settings") val ruleSettings: RuleSettings? = null,
    @SerializedName("hide_accrual") val hideAccrual: Boolean? = null,
) {
    data class RuleSettings(@SerializedName("accrual") val accrual: Accrual? = null)

    /** [registrationBalance]: the bonuses a new user gets for signing up; [feedback]: for a review. */
    data class Accrual(
        @SerializedName("registration_balance") val registrationBalance: Double? = null,
        @SerializedName("feedback") val feedback: Double? = null,
    )
}
