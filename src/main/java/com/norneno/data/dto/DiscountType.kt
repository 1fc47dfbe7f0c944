package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/** How a discount's amount is meant: a percentage or a sum of money. */
enum class DiscountType {
    /**
     * Gson maps any other JSON value to null.
     */
    @SerializedName("percent") PERCENT,
    @SerializedName("fixed") FIXED,
}
