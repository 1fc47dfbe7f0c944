package com.norneno.data.ws.request

import a2.ApiRequest
import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.payment.UrlBack

/** Places [order]. */
class CreateOrderRequest(private val order: orders.Order) : ApiRequest<CreateOrderResponse>(CreateOrderResponse::class.java) {
    override val path = "orders"
    override val method = "POST"

    override fun body(): Any = order
}

/** The order placed; for a payment made online, the page it is paid on and the pages that end it. */
data class CreateOrderResponse(
    @SerializedName("order") val order: Order,
    @SerializedName("payment_url") val paymentUrl: String?,
    @SerializedName("url_back") val urlBack: UrlBack?,
)

/** Looks up a promo code. */
class PromoCodeRequest(private val code: String) : ApiRequest<PromoCodeResponse>(PromoCodeResponse::class.java) {
    override val path = "promo"

    override fun query(): Map<String, Any?> = mapOf("code" to code)
}

/** A known promo code and the share of the basket it takes off, in percent. */
data class PromoCodeResponse(
    @SerializedName("code") val code: String,
    @SerializedName("percent") val percent: Double,
)
