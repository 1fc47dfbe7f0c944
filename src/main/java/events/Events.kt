// Stand-ins for the analytics service, which can't run here: each event is logged through android.util.Log.
package events

import android.util.Log

/**
 * Every event shares this tag, so they can be filtered together in the log.
 */
private const val TAG = "Analytics"

object BasketEvents {
    fun onOpen() {
        Log.i(TAG, "basket opened")
    }
}

object LocationEvents {
    fun onOpen() {
        Log.i(TAG, "location opened")
    }
}

object MenuEvents {
    fun onCategoryClick() {
        Log.i(TAG, "menu categories opened")
    }
}
