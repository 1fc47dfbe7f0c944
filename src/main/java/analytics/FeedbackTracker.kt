// Stand-in for the analytics service, which can't run here: each event is logged through android.util.Log.
package analytics

import android.util.Log

object FeedbackTracker {
    /**
     * Records that the write-a-review screen was opened; nothing else happens.
     */
    fun trackWriteFeedback() {
        Log.i("Analytics", "write a review opened")
    }
}
