package com.norneno.data.ws.request

import a2.ApiRequest
import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.ws.response.RepeatOrderResponse

/** Cancels or pays for a placed order ([action] "cancel" or "pay"); the server answers the order as it is now. */
class OrderActionRequest(action: String, private val orderId: String) : ApiRequest<Order>(Order::class.java) {
    /**
     * The path is built from [action], e.g. "cancel" gives orders/cancel.
     */
    override val path = "orders/$action"
    override val method = "POST"
    /**
     * Only the order id goes in the body; the answer is the whole order.
     */
    override fun body() = mapOf("order_id" to orderId)
}

/** Asks for the foods of a placed order, to put them into the basket again. */
class RepeatOrderRequest(private val orderId: String) : ApiRequest<RepeatOrderResponse>(RepeatOrderResponse::class.java) {
    override val path = "orders/repeat"
    override val method = "POST"
    /**
     * Only the order id goes; the answer lists the foods as the menu has them now.
     */
    override fun body() = mapOf("order_id" to orderId)
}


/** Places [order]. */
class CreateOrderRequest(private val order: orders.Order) : ApiRequest<CreateOrderResponse>(CreateOrderResponse::class.java) {
    override val path = "orders"
    override val method = "POST"

    /**
     * The whole order object is the body.
     */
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

    /**
     * The code goes as a query parameter; a percent of 10.0 on a basket of 1000 takes 100 off.
     */
    override fun query(): Map<String, Any?> = mapOf("code" to code)
}

/** A known promo code and the share of the basket it takes off, in percent. */
data class PromoCodeResponse(
    @SerializedName("code") val code: String,
    @SerializedName("percent") val percent: Double,
)
