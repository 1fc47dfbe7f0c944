// Part of the stand-in for the shop's server (see StubServer.kt): promo codes, placing orders and
// the page an order is paid on online, computed from data.json and from what the app sends.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

internal class Checkout(private val data: JsonObject, private val orders: MutableList<JsonObject>) {
    /** The promo code [code] with its percent, or 404 for an unknown one. */
    fun promo(code: String?): Pair<Int, JsonObject> =
        data.getAsJsonArray("promo_codes").map { it.asJsonObject }.firstOrNull { it["code"].asString.equals(code?.trim(), true) }
            ?.let { 200 to it } ?: (404 to error(404, "Unknown promo code"))

    /**
     * Places the order the app sent: prices its lines from the menu, takes off the promo code and
     * the bonuses, adds delivery, and puts it first in the order history. An online payment gets
     * its payment page and the pages that end it.
     */
    fun placeOrder(body: String, url: String): Pair<Int, JsonObject> {
        val sent = JsonParser.parseString(body).asJsonObject
        val menu = data.getAsJsonObject("menu")
        val branch = menu.getAsJsonArray("branches").map { it.asJsonObject }.firstOrNull { it["city_id"]?.asInt == sent["city_id"]?.asInt }
            ?: return 400 to error(400, "No branch serves this city")
        val regional = branch.getAsJsonObject("regional_settings")
        val fields = sent.getAsJsonObject("fields")
        regional.getAsJsonArray("fields").map { it.asJsonObject }
            .firstOrNull { it["required"].asBoolean && fields[it["name"].asString]?.asString.isNullOrBlank() }
            ?.let { return 400 to error(400, "Missing field: " + it["name"].asString) }
        val payment = regional.getAsJsonArray("payments").map { it.asJsonObject }.firstOrNull { it["id"].asString == sent["payment_id"]?.takeIf { id -> !id.isJsonNull }?.asString }
        val lines = JsonArray()
        var sum = 0.0
        for (item in sent.getAsJsonArray("items").map { it.asJsonObject }) {
            val food = menu.getAsJsonArray("foods").map { it.asJsonObject }.firstOrNull { it["id"].asInt == item["food_id"].asInt }
            val parameter = food?.getAsJsonArray("parameters")?.map { it.asJsonObject }?.firstOrNull { it["id"].asInt == item["parameter_id"].asInt }
                ?: return 400 to error(400, "Unknown food")
            val count = item["count"].asInt
            sum += parameter["cost"].asDouble * count
            lines.add(JsonObject().apply {
                addProperty("name", food["name"].asString)
                addProperty("count", count)
                addProperty("cost", parameter["cost"].asDouble)
                addProperty("full_price", parameter["cost"].asDouble * count)
            })
        }
        val promoPercent = sent["promo_code"]?.takeIf { !it.isJsonNull }?.let { promo(it.asString).second["percent"]?.asDouble } ?: 0.0
        val paid = sum * (1 - promoPercent / 100) - (sent["bonuses"]?.asDouble ?: 0.0)
        val terms = branch.getAsJsonObject("delivery")
        val pickup = sent["pickup"]?.asBoolean == true
        val delivery = if (pickup || paid >= terms["free_delivery_sum"].asDouble) 0.0 else terms["delivery_price"].asDouble
        val online = payment?.get("online")?.asBoolean == true
        val id = ((orders.maxOfOrNull { it["id"].asString.toIntOrNull() ?: 0 } ?: 1000) + 1).toString()
        val order = JsonObject().apply {
            addProperty("id", id)
            addProperty("number", id)
            addProperty("date", OffsetDateTime.now().withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
            addProperty("minutes_to_done", terms[if (pickup) "pickup_time" else "delivery_time"].asInt)
            addProperty("status", "not_processed")
            add("payment", JsonObject().apply {
                addProperty("status", if (online) "waiting_for_payment" else "no")
                addProperty("id", payment?.get("id")?.asString)
                addProperty("name", payment?.get("name")?.asString)
            })
            add("cart_order", JsonObject().apply {
                add("items", lines)
                addProperty("delivery", delivery)
            })
            addProperty("total", paid + delivery)
            add("fields", fields)
            addProperty("pickup", pickup)
            data.getAsJsonObject("about").getAsJsonArray("pickup_addresses").firstOrNull { it.asJsonObject["id"] == sent["pickup_address_id"] }
                ?.let { add("pickup_address", it) }
        }
        orders.add(0, order)
        return 200 to JsonObject().apply {
            add("order", order)
            if (online) {
                addProperty("payment_url", "${url}pay/$id")
                add("url_back", JsonObject().apply {
                    add("success", JsonArray().apply { add("pay/$id/success") })
                    add("fail", JsonArray().apply { add("pay/$id/fail") })
                })
            }
        }
    }

    /**
     * The payment page of an order ("pay/ID"), its pay action ("/pay"), which marks the order paid and
     * sends the browser on to the success page, and its end pages "/success" and "/fail".
     */
    fun paymentPage(exchange: HttpExchange, path: String) {
        val parts = path.split('/')
        val order = orders.firstOrNull { it["id"].asString == parts.getOrNull(1) }
        if (order != null && parts.size == 3 && parts[2] == "pay") {
            order.getAsJsonObject("payment").addProperty("status", "yes")
            exchange.responseHeaders.add("Location", "/pay/${parts[1]}/success")
            return exchange.sendResponseHeaders(302, -1)
        }
        val text = when {
            order == null -> null
            parts.size == 2 -> "<a href=\"${parts[1]}/pay\">Pay</a> <a href=\"${parts[1]}/fail\">Decline</a>"
            parts[2] == "success" -> "Paid"
            parts[2] == "fail" -> "Payment declined"
            else -> null
        }
        val bytes = "<html><body>${text ?: "Not found"}</body></html>".toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(if (text == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun error(code: Int, description: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("description", description)
    }
}
