package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.TextData

/** Settings of the branch's region. */
data class RegionalSettings(
    @SerializedName("pickup_settings") val pickupSettings: PickupSettings? = null,
    /** The order form's fields; those of the ADDRESS group make up a delivery address. */
    @SerializedName("fields") val fields: List<TextData>? = null,
    @SerializedName("info") val info: RegionalInfo? = null,
)

data class RegionalInfo(@SerializedName("options") val options: RegionalOptions? = null)

/** Functions the region offers: [isSupportFeedback] lets customers review their orders. */
data class RegionalOptions(@SerializedName("is_support_feedback") val isSupportFeedback: Boolean? = null)

data class PickupSettings(
    @SerializedName("min_sum") val minSum: Double? = null,
)
