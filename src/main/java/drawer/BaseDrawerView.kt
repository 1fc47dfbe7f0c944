package drawer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout

/** A DrawerLayout whose drawer is its child with a layout_gravity (the left menu). */
abstract class BaseDrawerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    DrawerLayout(context, attrs, defStyleAttr) {

    private val drawer: View?
        get() = children.firstOrNull { (it.layoutParams as LayoutParams).gravity != Gravity.NO_GRAVITY }

    fun setDrawerWidth(px: Int) {
        // Does nothing without a drawer. The new width takes effect at the next layout.
        drawer?.layoutParams?.width = px
    }

    /** A blocked drawer stays closed and cannot be swiped open. */
    fun setBlockDrawer(block: Boolean) = setDrawerLockMode(if (block) LOCK_MODE_LOCKED_CLOSED else LOCK_MODE_UNLOCKED)

    fun closeDrawer() {
        drawer?.let { closeDrawer(it) }
    }

    /**
     * False when there is no drawer.
     */
    fun isDrawerOpened(): Boolean = drawer?.let { isDrawerOpen(it) } ?: false
}
