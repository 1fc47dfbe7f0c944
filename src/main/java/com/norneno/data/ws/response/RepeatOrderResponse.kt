package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.Food

/** The lines of an order to order again: each food as the menu has it now, its size and count. */
data class RepeatOrderResponse(@SerializedName("items") val items: List<RepeatItem>?)

/**
 * [parameterId] picks the food's size and [count] how many go back into the basket.
 */
data class RepeatItem(
    @SerializedName("food") val food: Food,
    @SerializedName("parameter_id") val parameterId: Int,
    @SerializedName("count") val count: Int,
)
