package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Settings of the branch's region. */
data class RegionalSettings(
    @SerializedName("pickup_settings") val pickupSettings: PickupSettings? = null,
)

data class PickupSettings(
    @SerializedName("min_sum") val minSum: Double? = null,
)
