package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/** The delivery mode a payment method is offered in. */
enum class DeliveryMethod {
    @SerializedName("pickup") PICKUP,
    @SerializedName("courier") COURIER,
    /**
     * Gson maps any other JSON value to null.
     */
    @SerializedName("all") ALL,
}
