package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.CartSettings

/** One line of a placed order: the food and size, unit cost, modifiers, the line's full price and its offers. */
data class CartOrderItem(
    @SerializedName("full_price") val fullPrice: Double = 0.0,
    @SerializedName("settings") val settings: CartSettings? = null,
    @SerializedName("count") var count: Int = 0,
    @SerializedName("cost") val cost: Double = 0.0,
    @SerializedName("modifiers_price") val modifiersPrice: Double = 0.0,
    @SerializedName("food_id") val foodId: Int = 0,
    @SerializedName("parameter_id") val parameterId: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("offers") val offers: List<CartOrderOffer>? = null,
) {
    /** The same food, size and offers give the same hash; [isFree] marks the line given free. */
    fun hashWithOfferId(isFree: Boolean): String =
        "$foodId:$parameterId:" + offers.orEmpty().joinToString(",") { it.id.toString() } + if (isFree) ":free" else ""

    /**
     * copy() is shallow: the copy shares [settings] and [offers] with this line; only [count], the
     * one var, can then change on one without the other.
     */
    fun clone(): CartOrderItem = copy()
}

/** A special offer applied to an order line; its [type] tells e.g. a free item. */
data class CartOrderOffer(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("type") val type: String? = null,
)
