package testing

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds: the answer of a request on another thread has arrived. */
fun waitOnMainLooper(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        assertTrue("no answer in time", System.currentTimeMillis() < end)
        // The sleep lets the other thread work; after 5 s the check above fails.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
