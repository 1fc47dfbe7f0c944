package navbar

import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem

/** The bottom bar's tabs, each with the menu type it stands for. */
enum class BottomNavigationItem(val type: MenuTypeItem, @StringRes val title: Int) {
    /**
     * Titles reuse the left menu's strings, so renaming one renames both.
     */
    MENU(MenuTypeItem.MENU, R.string.side_menu),
    BASKET(MenuTypeItem.BASKET, R.string.side_basket),
    PROFILE(MenuTypeItem.PROFILE, R.string.side_profile),
    HISTORY(MenuTypeItem.ORDER_HISTORY, R.string.side_order_history),
    SALES(MenuTypeItem.SALE, R.string.side_sale),
    ADDITIONAL(MenuTypeItem.ADDITIONAL, R.string.side_additional),
}
