package ga

import a2.NorneNoController
import com.norneno.data.dto.history.Order

/** Writes an order as the JSON the server sends, for the log. */
class OrderJsonWriter {
    /**
     * Uses the controller's shared Gson, so field names follow its settings.
     */
    fun toJson(order: Order): String = NorneNoController.gson.toJson(order)
}
