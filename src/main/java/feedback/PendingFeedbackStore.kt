package feedback

import com.norneno.data.dto.feedback.OrderFeedback

/** The order a "write a review" elsewhere asked for; the reviews screen opens its form with it once. */
object PendingFeedbackStore {
    private var pending: OrderFeedback? = null

    /**
     * Reading does not clear it; set null once the form has used it.
     */
    fun getPending(): OrderFeedback? = pending

    fun setPending(order: OrderFeedback?) {
        pending = order
    }
}
