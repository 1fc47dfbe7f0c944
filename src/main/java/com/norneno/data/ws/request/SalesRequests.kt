package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.BonusHistoryResponse
import com.norneno.data.ws.response.FeedBacksResponse
import com.norneno.data.ws.response.NotificationsResponse
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.data.ws.response.SalesResponse

/** The shop's sales. */
class SalesRequest : ApiRequest<SalesResponse>(SalesResponse::class.java) {
    override val path = "sales"
}

/** The notifications sent to the app's users. */
class NotificationsRequest : ApiRequest<NotificationsResponse>(NotificationsResponse::class.java) {
    override val path = "notifications"
}

/** The published reviews, and those the signed-in user wrote. */
class FeedBacksRequest : ApiRequest<FeedBacksResponse>(FeedBacksResponse::class.java) {
    override val path = "reviews"
}

/** The signed-in user's orders that can still be reviewed. */
class OrderFeedbacksRequest : ApiRequest<OrderFeedBackResponse>(OrderFeedBackResponse::class.java) {
    override val path = "reviews/orders"
}

/** Sends a review of order [orderId]; [image] is the attached photo in Base64. */
class SendFeedbackRequest(
    private val text: String,
    private val type: FeedBackType?,
    private val orderId: String?,
    private val image: String?,
) : ApiRequest<FeedBacksResponse>(FeedBacksResponse::class.java) {
    /**
     * Same path as FeedBacksRequest; POST makes it a send, and the answer is the reviews list.
     */
    override val path = "reviews"
    override val method = "POST"

    /**
     * [type] is sent under the key "status"; [orderId] and [image] may be null and go in as given.
     */
    override fun body(): Any = mapOf("text" to text, "status" to type, "order_id" to orderId, "image" to image)
}

/** The signed-in user's bonus history. */
class BonusHistoryRequest : ApiRequest<BonusHistoryResponse>(BonusHistoryResponse::class.java) {
    override val path = "bonuses"
}
