package z1

import a2.ApiRequest
import com.norneno.data.ws.response.OrderHistoryResponse

/** One page of the order history, newest first: [limit] orders after the [cursor] of the page before. */
class PageRequest(private val cursor: Any?, private val limit: Int) :
    ApiRequest<OrderHistoryResponse>(OrderHistoryResponse::class.java) {
    override val path = "orders"

    /**
     * A null cursor goes into the map as null.
     */
    override fun query() = mapOf("cursor" to cursor, "limit" to limit)
}
