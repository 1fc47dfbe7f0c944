package navigation

import android.view.View
import android.view.ViewGroup

/** A screen the router opens: it makes its view for the container. */
fun interface Screen {
    fun createView(container: ViewGroup): View
}

/** Shows screens in the activity's container, the newest on top; back pops. */
class Router(private val container: ViewGroup) {
    private val stack = mutableListOf<View>()

    init {
        // Every new router replaces current. Reading current before any Router exists throws.
        current = this
    }

    /** With [isReplace] the new screen takes the place of the current one. */
    fun open(screen: Screen, isReplace: Boolean) {
        // On an empty stack the replace removes nothing and the screen is simply added.
        if (isReplace) stack.removeLastOrNull()
        stack.add(screen.createView(container))
        showTop()
    }

    fun navigate(screen: Screen, isReplace: Boolean) = open(screen, isReplace)

    /** Closes the current screen; false when it is the only one. */
    fun back(): Boolean {
        // The root screen is never popped; the caller handles back itself when this returns false.
        if (stack.size < 2) return false
        stack.removeAt(stack.lastIndex)
        showTop()
        return true
    }

    fun goBack() = back()
    fun navigateBack() = back()

    private fun showTop() {
        // Only the top view stays attached; those below remain in the stack, detached, and are
        // re-added as they come back.
        container.removeAllViews()
        container.addView(stack.last())
    }

    companion object {
        /** The router of the activity created last. */
        lateinit var current: Router
    }
}
