package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

/** The branch's delivery terms; times are in minutes. */
data class DeliverySettings(
    @SerializedName("min_sum") val minSum: Double = 0.0,
    @SerializedName("free_delivery_sum") val freeDeliverySum: Double = 0.0,
    @SerializedName("delivery_price") val deliveryPrice: Double = 0.0,
    @SerializedName("delivery_time") val deliveryTime: Int = 0,
    @SerializedName("pickup_time") val pickupTime: Int = 0,
)
