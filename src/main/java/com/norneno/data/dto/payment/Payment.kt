package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.DeliveryMethod

/** A way to pay: an order's payment state, or one of the region's payment methods. */
data class Payment(
    @SerializedName("status") val status: PaymentStatus?,
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    /** The delivery mode the method is offered in; null offers it in both. */
    @SerializedName("delivery_method") val deliveryMethod: DeliveryMethod? = null,
    @SerializedName("is_google_pay") val isGooglePay: Boolean = false,
    @SerializedName("is_cash") val isCash: Boolean = false,
) {
    /**
     * Null status and the defaults: no id, an empty name, offered in both delivery modes, neither
     * Google Pay nor cash.
     */
    companion object {
        /** The payment of an order that costs nothing. */
        fun emptyPayment() = Payment(null)
    }
}
