package com.norneno.data.dto.leftmenu

import androidx.annotation.DrawableRes

/** One row of the left menu. */
open class MenuItem(val type: MenuTypeItem, var title: String, @DrawableRes val icon: Int)

/** The basket row, which also shows the basket's cost. */
class LeftMenuBasketItem(title: String, @DrawableRes icon: Int) : MenuItem(MenuTypeItem.BASKET, title, icon) {
    /**
     * Starts at 0.0; set after construction, since the constructor takes no cost.
     */
    var cost: Double = 0.0
}
