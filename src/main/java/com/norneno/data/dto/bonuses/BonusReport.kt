package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.util.Date

/** One line of the bonus history: [sum] accrued, [sumExpended] of it spent, usable from [dateAvailable] until [dateExpire]. */
data class BonusReport(
    @SerializedName("date") val date: Date?,
    @SerializedName("date_available") val dateAvailable: Date?,
    @SerializedName("date_expire") val dateExpire: Date?,
    @SerializedName("sum") val sum: Double,
    @SerializedName("sum_expended") val sumExpended: Double,
    @SerializedName("type") val type: BonusType?,
    @SerializedName("description") val description: String?,
)

/** What a bonus was given for. */
enum class BonusType {
    /**
     * Gson maps any other type string to null, which BonusReport.type allows.
     */
    @SerializedName("order") ORDER,
    @SerializedName("feedback") FEEDBACK,
    @SerializedName("gift") GIFT,
}
