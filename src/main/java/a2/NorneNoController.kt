/*
 * Sends each ApiRequest through OkHttp and delivers the outcome to a CallbackBuilder. buildRequest
 * makes the URL from the stored server URL, the path and the query values, JSON-encodes the body
 * with the shared Gson, and adds the stored session id. parse reads the answer on OkHttp's thread.
 * Every outcome is posted to the main looper: a bad request, a network failure, an HTTP error, a
 * parse failure or a success.
 */
package a2

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norneno.data.dto.ServerErrorDto
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import q1.AppPreferences
import q1.SessionStore
import x1.CallbackBuilder
import java.io.IOException

/**
 * The app's client of the server: sends each request off the main thread with OkHttp, reads the
 * JSON answer with Gson and hands the result or the error to the callback on the main looper.
 */
class NorneNoController(private val client: OkHttpClient = OkHttpClient()) {
    /**
     * Every callback call goes through this handler, so callbacks run on the main thread whatever
     * thread OkHttp answers on.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun <T> execute(request: ApiRequest<T>, callback: CallbackBuilder<T>) {
        // Building the request throws IllegalArgumentException for a server URL that isn't
        // http(s), or for a GET whose body() isn't null; the error is posted like a network
        // failure and nothing is enqueued.
        val call = try {
            client.newCall(buildRequest(request))
        } catch (e: IllegalArgumentException) {
            handler.post { callback.error(e) }
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callback.error(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // runCatching also catches ApiException and Gson's parse errors, and use closes
                // the body even when parsing throws.
                val result = runCatching { response.use { parse(request, it) } }
                handler.post { result.fold(callback::success, callback::error) }
            }
        })
    }

    private fun buildRequest(request: ApiRequest<*>): Request {
        val url = (AppPreferences.getServerUrl().trimEnd('/') + "/" + request.path).toHttpUrl().newBuilder()
        // Values are sent as their toString text; a null value leaves the parameter out.
        request.query().forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value.toString()) }
        val body = request.body()?.let { gson.toJson(it).toRequestBody(JSON) }
        return Request.Builder()
            .url(url.build())
            .method(request.method, body ?: if (request.method == "GET") null else ByteArray(0).toRequestBody(JSON))
            .apply { SessionStore.getSessionId()?.let { header("X-Session-Id", it) } }
            .build()
    }

    private fun <T> parse(request: ApiRequest<T>, response: Response): T {
        // The body is read as text once; a missing body becomes "".
        val text = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            // The error body is read if it can be; an HTML page or an empty text gives a null
            // error, and the message falls back to "HTTP 500".
            throw ApiException(response.code, runCatching { gson.fromJson(text, ServerErrorDto::class.java) }.getOrNull())
        }
        // Gson returns null for empty text, so a successful empty answer becomes an IOException,
        // not a null result.
        return gson.fromJson(text, request.responseType) ?: throw IOException("Empty answer")
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /** Dates travel as ISO 8601 text with the zone offset. */
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create()
    }
}
