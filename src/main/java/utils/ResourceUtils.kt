package utils

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.norneno.domain.App
import navigation.Router

/** Reads the app's resources through the running application. */
object ResourceUtils {
    fun getString(@StringRes id: Int): String = App.instance.getString(id)
    fun string(@StringRes id: Int): String = getString(id)
    fun resolveText(@StringRes id: Int): String = getString(id)

    /** The string resource called [name], or null when there is none. */
    fun getStringByName(name: String): String? {
        val app = App.instance
        val id = app.resources.getIdentifier(name, "string", app.packageName)
        // getIdentifier returns 0 when no string resource has that name, so 0 stands for none
        // here.
        return if (id == 0) null else app.getString(id)
    }

    /** The router of the running activity. */
    fun router(): Router = Router.current

    /**
     * getDimensionPixelSize rounds to whole pixels, so the size comes back as an integer pixel
     * count.
     */
    fun getDimen(@DimenRes id: Int): Int = App.instance.resources.getDimensionPixelSize(id)
    fun dimen(@DimenRes id: Int): Int = getDimen(id)

    /**
     * Returns the object itself, so callers write getDialogManager().dismiss().
     */
    fun getDialogManager() = DialogManager

    /** Closes the form on screen, which the app shows as a screen of its own. */
    object DialogManager {
        fun dismiss() {
            // The form is closed by going back on the router, like leaving any other screen.
            router().back()
        }
    }
}

fun getStringRes(@StringRes id: Int): String = ResourceUtils.getString(id)

fun getDimenPx(@DimenRes id: Int): Int = ResourceUtils.getDimen(id)
