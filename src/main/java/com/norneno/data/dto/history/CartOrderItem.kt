package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.CartSettings

/** One line of a placed order: unit cost, modifiers and the line's full price. */
data class CartOrderItem(
    @SerializedName("full_price") val fullPrice: Double = 0.0,
    @SerializedName("settings") val settings: CartSettings? = null,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("cost") val cost: Double = 0.0,
    @SerializedName("modifiers_price") val modifiersPrice: Double = 0.0
)
