// Stand-in for the shop's server, which can't be had here: a small HTTP server on a loopback port
// that answers the app's requests from its own data file (stubs/server/data.json) and from what
// the app sends. Tests and the start command run it; the app is pointed at it by its server-URL setting.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

class StubServer(dataFile: File = File("stubs/server/data.json")) {
    private val imageDir = File(dataFile.parentFile, "images")
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The orders, newest first: those of the data file and those placed since. */
    val orders: MutableList<JsonObject> = Collections.synchronizedList(data.getAsJsonArray("orders").map { it.asJsonObject }.toMutableList())

    /** "METHOD /path?query" of every request received, in order. */
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Where the signed-in users asked their data to be sent, and the sessions whose data was deleted. */
    val dataSentTo: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val deletedSessions: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The user's addresses, as added and updated by the app, each with the id given it here. */
    val userAddresses: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    /** Sign-in: users, codes made, captcha. */
    val signIn = SignIn(data)
    /** The reviews: the data file's and those sent since. */
    val reviews = Reviews(data, orders)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    private val checkout = Checkout(data, orders)

    init {
        server.createContext("/") { exchange ->
            exchange.use { handle(it) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        received += "${exchange.requestMethod} /$path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when ("${exchange.requestMethod} $path") {
            "GET settings" -> reply(exchange, 200, data.getAsJsonObject("settings"))
            "GET locations" -> reply(exchange, 200, locations())
            "GET orders" -> reply(exchange, 200, ordersPage(query["cursor"]?.toIntOrNull() ?: 0, query["limit"]?.toIntOrNull()))
            "GET about" -> reply(exchange, 200, about(query["city_id"]?.toIntOrNull()))
            "GET documents" -> reply(exchange, 200, JsonObject().apply { add("data", data["documents"]) })
            "POST personal-data/download", "DELETE personal-data" -> personalData(exchange)
            "POST addresses" -> saveAddress(exchange)
            "GET addresses/search" -> reply(exchange, 200, JsonObject().apply { add("addresses", searchAddresses(query["query"].orEmpty())) })
            "GET promo" -> checkout.promo(query["code"]).let { (status, body) -> reply(exchange, status, body) }
            "POST orders" -> checkout.placeOrder(exchange.requestBody.reader().readText(), url).let { (status, body) -> reply(exchange, status, body) }
            "POST auth/code" -> signIn.sendCode(body(exchange)).let { (status, answer) -> reply(exchange, status, answer) }
            "POST auth/session" -> signIn.signIn(body(exchange)).let { (status, answer) -> reply(exchange, status, answer) }
            "GET captcha" -> png(exchange, signIn.captchaPicture())
            "GET sales" -> reply(exchange, 200, JsonObject().apply { add("sales", sales()) })
            "GET notifications" -> reply(exchange, 200, JsonObject().apply { add("notifications", data["notifications"]) })
            "GET reviews" -> reply(exchange, 200, reviews.list(exchange.requestHeaders.getFirst("X-Session-Id")))
            "GET reviews/orders", "POST reviews", "GET bonuses" -> account(exchange, path)
            "POST orders/cancel" -> orderAction(exchange, cancel = true)
            "POST orders/pay" -> orderAction(exchange, cancel = false)
            "POST orders/repeat" -> repeatOrder(exchange)
            "GET menu" -> menu(query["city_id"]?.toIntOrNull())?.let { reply(exchange, 200, it) }
                ?: reply(exchange, 404, error(404, "No branch serves this city"))
            else -> if (path.startsWith("pay/")) checkout.paymentPage(exchange, path) else if (path.startsWith("images/") && File(imageDir, path.substringAfter('/')).isFile) {
                image(exchange, File(imageDir, path.substringAfter('/')))
            } else {
                reply(exchange, 404, error(404, "No such endpoint"))
            }
        }
    }

    /** The restaurant's text, phone and hours, with the pickup addresses of [cityId]. */
    private fun about(cityId: Int?): JsonObject = data.getAsJsonObject("about").deepCopy().apply {
        remove("pickup_addresses")
        add("pickup_addresses", pickups(cityId))
    }

    private fun pickups(cityId: Int?) = JsonArray().apply {
        data.getAsJsonObject("about").getAsJsonArray("pickup_addresses").filter { it.asJsonObject["city_id"].asInt == cityId }.forEach(::add)
    }

    /** The countries and their cities, each city with its pickup addresses. */
    private fun locations(): JsonObject = data.getAsJsonObject("locations").deepCopy().apply {
        getAsJsonArray("countries").flatMap { it.asJsonObject.getAsJsonArray("cities") }.map { it.asJsonObject }
            .forEach { city -> city.add("pickup_addresses", pickups(city["id"].asInt)) }
    }

    /** The known addresses whose text holds [query], ignoring case. */
    private fun searchAddresses(query: String) = JsonArray().apply {
        data.getAsJsonArray("addresses").filter { query.isNotBlank() && it.asJsonObject["address"].asString.contains(query.trim(), true) }.forEach(::add)
    }

    /** Adds the address sent, giving it an id, or updates the one of its addressId; answers the address kept. */
    private fun saveAddress(exchange: HttpExchange) {
        val address = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val action = address.remove("action")?.asString
        val id = address.remove("addressId")?.asInt
        val kept = synchronized(userAddresses) {
            val old = userAddresses.firstOrNull { it["id"].asInt == id }
            when {
                action == "add" -> address.apply { addProperty("id", (userAddresses.maxOfOrNull { it["id"].asInt } ?: 0) + 1) }
                action == "update" && old != null -> old.deepCopy().apply { address.entrySet().forEach { add(it.key, it.value) } }
                else -> return reply(exchange, 400, error(400, "No such address"))
            }.also { userAddresses.remove(old); userAddresses += it }
        }
        reply(exchange, 200, JsonObject().apply { add("address", kept) })
    }

    /** Mails or deletes the data of the session the request carries; a download needs an e-mail. */
    private fun personalData(exchange: HttpExchange) {
        val session = exchange.requestHeaders.getFirst("X-Session-Id")
        if (session.isNullOrEmpty() || session in deletedSessions) return reply(exchange, 401, error(401, "Not signed in"))
        if (exchange.requestMethod == "DELETE") {
            deletedSessions += session
            return reply(exchange, 200, JsonObject().apply { addProperty("status", "deleted") })
        }
        val email = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject["email"]?.asString.orEmpty().trim()
        if ('@' !in email) return reply(exchange, 400, error(400, "An e-mail address is needed"))
        dataSentTo += email
        reply(exchange, 200, JsonObject().apply { addProperty("status", "sent") })
    }

    /** The menu of the branch serving [cityId]: its categories, each with its foods, images as full addresses, and the modifier groups. */
    private fun menu(cityId: Int?): JsonObject? {
        val menu = data.getAsJsonObject("menu")
        val branch = menu.getAsJsonArray("branches").map { it.asJsonObject }.firstOrNull { it["city_id"].asInt == cityId } ?: return null
        val foods = menu.getAsJsonArray("foods").map { it.deepCopy().asJsonObject }
        foods.mapNotNull { it.getAsJsonObject("images") }.forEach { images ->
            images.keySet().forEach { key -> images.addProperty(key, url + images[key].asString) }
        }
        return JsonObject().apply {
            add("branch", branch)
            add("delivery", branch["delivery"])
            add("labels", menu["labels"])
            add("modifiers_groups", menu["modifiers_groups"])
            add("special_offers", sales())
            add("categories", JsonArray().apply {
                menu.getAsJsonArray("categories").forEach { category ->
                    add(category.deepCopy().asJsonObject.also { copy ->
                        copy.add("foods", JsonArray().apply { foods.filter { it["category_id"] == copy["id"] }.forEach(::add) })
                    })
                }
            })
        }
    }

    /** The sales, images as full addresses. */
    private fun sales() = JsonArray().apply {
        data.getAsJsonArray("sales").forEach { sale -> add(sale.deepCopy().asJsonObject.also { it.addProperty("image", url + it["image"].asString) }) }
    }

    /** The signed-in user's reviewable orders, review sending and bonus history; 401 without a session. */
    private fun account(exchange: HttpExchange, path: String) {
        val session = exchange.requestHeaders.getFirst("X-Session-Id")
        if (session.isNullOrEmpty()) return reply(exchange, 401, error(401, "Not signed in"))
        when (path) {
            "reviews/orders" -> reply(exchange, 200, reviews.orders())
            "bonuses" -> reply(exchange, 200, JsonObject().apply { add("bonuses", data["bonuses"]) })
            else -> reviews.send(session, JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject).let { (answer, problem) ->
                reply(exchange, if (answer != null) 200 else 400, answer ?: error(400, problem.orEmpty()))
            }
        }
    }

    /** The order the request's body names by "order_id". */
    private fun orderOf(exchange: HttpExchange): JsonObject? {
        val id = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject["order_id"]?.asString
        return synchronized(orders) { orders.firstOrNull { it["id"].asString == id } }
    }

    /** Cancels or pays for an order that waits for its payment; answers the order as it is now. */
    private fun orderAction(exchange: HttpExchange, cancel: Boolean) {
        val order = orderOf(exchange) ?: return reply(exchange, 404, error(404, "No such order"))
        synchronized(orders) {
            val payment = order.getAsJsonObject("payment")
            if (order["status"]?.asString == "canceled" || payment?.get("status")?.asString != "waiting_for_payment") {
                return reply(exchange, 409, error(409, "The order does not wait for its payment"))
            }
            if (cancel) order.addProperty("status", "canceled") else payment.addProperty("status", "yes")
            val actions = order.getAsJsonArray("actions") ?: JsonArray().also { order.add("actions", it) }
            actions.add(JsonObject().apply {
                addProperty("date", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date()))
                addProperty("status", order["status"]?.asString ?: "not_processed")
            })
        }
        reply(exchange, 200, order)
    }

    /** The foods of an order's lines as the menu has them now, with each line's size and count. */
    private fun repeatOrder(exchange: HttpExchange) {
        val order = orderOf(exchange) ?: return reply(exchange, 404, error(404, "No such order"))
        val foods = data.getAsJsonObject("menu").getAsJsonArray("foods").map { it.asJsonObject }.associateBy { it["id"].asInt }
        reply(exchange, 200, JsonObject().apply {
            add("items", JsonArray().apply {
                order.getAsJsonObject("cart_order")?.getAsJsonArray("items")?.map { it.asJsonObject }?.forEach { line ->
                    val food = foods[line["food_id"]?.asInt]?.deepCopy() ?: return@forEach
                    food.getAsJsonObject("images")?.let { images -> images.keySet().forEach { images.addProperty(it, url + images[it].asString) } }
                    add(JsonObject().apply {
                        add("food", food)
                        add("parameter_id", line["parameter_id"])
                        add("count", line["count"])
                    })
                }
            })
        })
    }

    private fun image(exchange: HttpExchange, file: File) {
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.write(file.readBytes())
    }

    private fun png(exchange: HttpExchange, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun body(exchange: HttpExchange): JsonObject = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject

    private fun ordersPage(from: Int, limit: Int?): JsonObject {
        val all = synchronized(orders) { orders.toList() }
        val to = if (limit == null) all.size else minOf(all.size, from + limit)
        return JsonObject().apply {
            add("orders", JsonArray().apply { all.subList(minOf(from, to), to).forEach { add(it) } })
            addProperty("cursor", if (to < all.size) to.toString() else null)
        }
    }

    private fun error(code: Int, description: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("description", description)
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private val gson = Gson()
    }
}
