package mainview

import basket.Basket
import com.norneno.data.dto.leftmenu.MenuTypeItem

/** The app shell: left menu or bottom bar, and the screen they open. */
interface MainView {
    /**
     * The Boolean result is the implementation's; callers choose with isReplace whether the new
     * screen replaces the current one or stacks on it.
     */
    fun switchType(type: MenuTypeItem, isForceChange: Boolean, isReplace: Boolean): Boolean
    fun updateBasketCost(value: Double)
    fun refreshMenuItems()
    fun setProfileTitle(name: String?)
    fun selectBottomMenuItem(type: MenuTypeItem)
    fun getCurrentType(): MenuTypeItem?
    fun setBasket(basket: Basket)
    /**
     * Null leaves the shell with no collapse listener.
     */
    fun setBottomMenuCollapseListener(listener: (() -> Unit)?)
    fun resetDrawer()
    fun isDrawerOpen(start: Int): Boolean
}
