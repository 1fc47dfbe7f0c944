/*
 * Checks that NorneNoController delivers each kind of failure to the request's onError on the main
 * thread: an HTTP error answered by the stub server, a refused connection, and a server URL that
 * can't be parsed.
 */
package a2

import android.os.Looper
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q1.AppPreferences
import stubs.server.StubServer
import testing.waitOnMainLooper
import x1.CallbackBuilder
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class NorneNoControllerTest {
    private val server = StubServer().start()

    @After
    fun stopServer() = server.stop()

    /**
     * Sends a request for [path] to the saved server URL and waits on the main looper until
     * onError fires; the test fails if onSuccess runs or the error arrives off the main thread.
     */
    private fun failureOf(path: String): Throwable {
        var failure: Throwable? = null
        var onMainThread = false
        NorneNoController().execute(object : ApiRequest<JsonObject>(JsonObject::class.java) {
            override val path = path
        }, CallbackBuilder<JsonObject>().apply {
            onSuccess { throw AssertionError("no success expected") }
            onError {
                failure = it
                onMainThread = Looper.myLooper() == Looper.getMainLooper()
            }
        })
        waitOnMainLooper { failure != null }
        assertTrue(onMainThread)
        return failure!!
    }

    @Test
    fun errorsReachOnError() {
        // An HTTP error with the server's error body.
        AppPreferences.setServerUrl(server.url)
        // The stub server answers an unknown path with 404, and the exception's message is the
        // parsed error body's serverMessage.
        val httpError = failureOf("unknown") as ApiException
        assertEquals(404, httpError.code)
        assertEquals(404, httpError.error?.code)
        assertEquals(httpError.error?.serverMessage, httpError.message)

        // No answer at all.
        server.stop()
        assertTrue(failureOf("orders") is ConnectException)

        // A server URL that is not one.
        AppPreferences.setServerUrl("not a url")
        assertTrue(failureOf("orders") is IllegalArgumentException)
    }
}
