package g1

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import m2.ViewUtils

/**
 * Shows or hides the soft keyboard for the view that has focus in the activity on screen, for
 * callers that hold no view. Registered with the application at start.
 */
object KeyboardHelper : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly, so a finished activity can be collected. It is empty until the first resume.
     */
    private var current = WeakReference<Activity>(null)

    fun show() {
        // Does nothing when no activity is resumed or no view has focus.
        current.get()?.currentFocus?.let(ViewUtils::showKeyboard)
    }

    fun showKeyboard() = show()

    fun hide() {
        val window = current.get()?.window ?: return
        // Falls back to the decor view so the keyboard hides even when no view has focus.
        ViewUtils.hideKeyboard(window.currentFocus ?: window.decorView)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only for the held activity, so a late pause of another one leaves the current
        // one in place.
        if (current.get() === activity) current.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
