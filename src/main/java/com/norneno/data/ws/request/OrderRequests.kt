package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.RepeatOrderResponse

/** Cancels or pays for a placed order ([action] "cancel" or "pay"); the server answers the order as it is now. */
class OrderActionRequest(action: String, private val orderId: String) : ApiRequest<Order>(Order::class.java) {
    override val path = "orders/$action"
    override val method = "POST"
    override fun body() = mapOf("order_id" to orderId)
}

/** Asks for the foods of a placed order, to put them into the basket again. */
class RepeatOrderRequest(private val orderId: String) : ApiRequest<RepeatOrderResponse>(RepeatOrderResponse::class.java) {
    override val path = "orders/repeat"
    override val method = "POST"
    override fun body() = mapOf("order_id" to orderId)
}
