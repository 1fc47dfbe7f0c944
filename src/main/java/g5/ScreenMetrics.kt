package g5

import android.content.res.Resources

/** Sizes of the device screen. */
object ScreenMetrics {
    /**
     * In pixels, read from system resources rather than any activity.
     */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
