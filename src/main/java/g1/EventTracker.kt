// Stand-in for the analytics service, which can't run here: each event is logged through android.util.Log.
package g1

import android.util.Log

/**
 * Each event only writes an info line under the Analytics tag.
 */
object EventTracker {
    private const val TAG = "Analytics"

    fun trackImageOpened() {
        Log.i(TAG, "food image opened")
    }

    fun trackParameterChanged() {
        Log.i(TAG, "food parameter changed")
    }
}
