// Part of the server stand-in (see StubServer.kt): the reviews, kept in memory from the data file
// and from what signed-in users send.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Collections

class Reviews(data: JsonObject, private val orders: List<JsonObject>) {
    /** Every review: the data file's and those sent since, each with the session of its author. */
    val all: MutableList<JsonObject> = Collections.synchronizedList(data.getAsJsonArray("reviews").map { it.asJsonObject }.toMutableList())

    /** The published reviews and those [session] wrote, newest first; the author's are marked as theirs. */
    fun list(session: String?) = JsonObject().apply {
        add("reviews", JsonArray().apply {
            synchronized(all) { all.toList() }.filter { it["published"].asBoolean || (session != null && it["session"]?.asString == session) }
                .sortedByDescending { it["date"].asString }
                .forEach { review ->
                    add(review.deepCopy().apply {
                        remove("session")
                        addProperty("user_type", if (session != null && review["session"]?.asString == session) "feedback_user" else "user")
                    })
                }
        })
    }

    /** The orders not cancelled and not reviewed yet. */
    fun orders() = JsonObject().apply {
        val reviewed = synchronized(all) { all.mapNotNull { it["order_id"]?.asString } }
        add("orders", JsonArray().apply {
            synchronized(orders) { orders.toList() }.filter { it["status"].asString != "canceled" && it["id"].asString !in reviewed }.forEach { order ->
                add(JsonObject().apply { listOf("id", "number", "date").forEach { add(it, order[it]) } })
            }
        })
    }

    /** Adds the review [body] of [session], unpublished until the shop approves it; null with the reason when it can't be taken. */
    fun send(session: String, body: JsonObject): Pair<JsonObject?, String?> {
        val text = body["text"]?.asString.orEmpty().trim()
        val orderId = body["order_id"]?.asString
        if (text.isEmpty()) return null to "Write a few words about the order"
        if (orderId == null || orders()["orders"].asJsonArray.none { it.asJsonObject["id"].asString == orderId }) return null to "Choose an order to review"
        val review = JsonObject().apply {
            addProperty("id", "r${all.size + 1}")
            addProperty("date", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
            addProperty("text", text)
            add("status", body["status"])
            addProperty("order_id", orderId)
            addProperty("published", false)
            addProperty("session", session)
            body["image"]?.asString?.let { addProperty("image_url", "data:image/jpeg;base64,$it") }
        }
        all += review
        return list(session) to null
    }
}
