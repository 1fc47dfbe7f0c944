package toolbarviews

import androidx.annotation.DrawableRes
import com.norneno.presentation.base.view.base.BaseImageView
import m2.ViewUtils

/** An icon action of FSToolbar; settings made after addIcon apply to the icon at once. */
class ToolbarSearchAction {
    @DrawableRes
    private var icon = 0
    private var onClick: (() -> Unit)? = null
    private var visible = true
    private var view: BaseImageView? = null

    fun setIcon(@DrawableRes icon: Int) {
        this.icon = icon
        update()
    }

    fun setOnClick(action: () -> Unit) {
        onClick = action
        update()
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        update()
    }

    /** Called by FSToolbar once the icon view is in the toolbar. */
    fun setupIcon(view: BaseImageView) {
        this.view = view
        view.setOnClickListener { onClick?.invoke() }
        update()
    }

    private fun update() {
        val view = view ?: return
        if (icon != 0) view.setImageResource(icon)
        ViewUtils.setVisible(view, visible)
    }
}
