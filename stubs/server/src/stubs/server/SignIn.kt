// Part of the server stand-in (see StubServer.kt): sign-in. It makes a code for a phone it knows,
// or for a new phone once the registration fields come, checks the code sent back and opens a
// session; it makes captcha pictures and checks the answer sent with the phone.
package stubs.server

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Collections
import javax.imageio.ImageIO
import kotlin.random.Random

class SignIn(data: JsonObject) {
    /** The users by phone (digits): those of the data file and those registered since. */
    val users: MutableMap<String, JsonObject> = Collections.synchronizedMap(
        data.getAsJsonArray("users").associateTo(LinkedHashMap()) { it.asJsonObject["phone"].asString to it.asJsonObject.deepCopy() })

    /** The code last made for each phone, until it is used. */
    val codes: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())

    /** The text of the last captcha picture made. */
    @Volatile var captcha: String? = null

    /** POST auth/code: a code by call (or SMS when the type asks), a registration first for a new phone. */
    fun sendCode(body: JsonObject): Pair<Int, JsonObject> {
        val phone = body.text("phone")?.filter(Char::isDigit).orEmpty()
        if (phone.isEmpty()) return 400 to error(400, "A phone number is needed")
        body.text("captcha")?.let { if (!it.equals(captcha, ignoreCase = true)) return 400 to error(400, "The characters from the picture do not match") }
        body.text("referralCode")?.let { code ->
            if (users.values.none { it.text("referral_code") == code }) return 400 to error(400, "No such referral code")
        }
        val type = body.text("type")
        if (phone !in users) {
            // The phone screen sends no type: a new phone is asked for its registration fields first.
            if (type == null) return 200 to JsonObject().apply { addProperty("status", "registration_required") }
            users[phone] = JsonObject().apply {
                addProperty("phone", phone)
                listOf("name", "birthday", "gender").forEach { key -> body.text(key)?.let { addProperty(key, it) } }
            }
        }
        codes[phone] = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        val status = if (type == "SMS" || type == "NEXT_SMS") "sms_code_send" else "call_waiting"
        return 200 to JsonObject().apply { addProperty("status", status) }
    }

    /** POST auth/session: the right code opens a session for the phone. */
    fun signIn(body: JsonObject): Pair<Int, JsonObject> {
        val phone = body.text("phone")?.filter(Char::isDigit).orEmpty()
        val code = codes[phone]
        if (code == null || code != body.text("code")) return 400 to error(400, "Wrong code")
        codes.remove(phone)
        return 200 to JsonObject().apply {
            addProperty("status", "signed_in")
            addProperty("session_id", "session-$phone-${Random.nextInt(1000, 10000)}")
        }
    }

    /** GET captcha: a new picture of four digits. */
    fun captchaPicture(): ByteArray {
        val text = Random.nextInt(1000, 10000).toString().also { captcha = it }
        val image = BufferedImage(160, 56, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 160, 56)
            color = Color.DARK_GRAY
            font = Font(Font.SANS_SERIF, Font.BOLD, 32)
            drawString(text, 40, 40)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    private fun error(code: Int, description: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("description", description)
    }
}
