package k6

import com.norneno.domain.App
import m2.dpToPx

/** Sizes in pixels of the running app's screen. */
object DimensionUtils {
    /**
     * Uses the application's display density, so no view is needed.
     */
    fun dpToPx(dp: Int): Int = App.instance.dpToPx(dp)
}
