package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.payment.Payment
import java.util.Date

/** A placed order: when it was placed, how long it takes, its status, payment, lines, sums and what happened to it. */
data class Order(
    @SerializedName("id") val id: String,
    @SerializedName("number") val number: String?,
    @SerializedName("date") val date: Date?,
    @SerializedName("minutes_to_done") val minutesToDone: Int,
    @SerializedName("status") val status: OrderStatus?,
    @SerializedName("payment") val payment: Payment?,
    @SerializedName("pickup_address") val pickupAddress: PickupAddress?,
    @SerializedName("cart_order") val cartOrder: CartOrder = CartOrder(),
    @SerializedName("total") val total: Double? = null,
    @SerializedName("have_feedback") val haveFeedback: Boolean? = null,
    @SerializedName("actions") val actions: List<OrderAction>? = null,
)
