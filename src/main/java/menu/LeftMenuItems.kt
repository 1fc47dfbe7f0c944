/*
 * Builds the left menu's entries below the header in display order as MenuItem values. Every entry
 * has the same icon and a title read through the caller's context. The basket entry is a
 * LeftMenuBasketItem, not a plain item of a menu type. The phone and developer settings entries
 * are conditional, so the list's length varies from call to call.
 */
package menu

import android.content.Context
import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import q1.AppConfig

/** The left menu's items below the header. */
object LeftMenuItems {
    /**
     * The call item shows only when the current branch has a phone; [withDeveloperSettings] adds
     * the developer settings item at the end.
     */
    fun build(context: Context, withDeveloperSettings: Boolean): List<MenuItem> {
        // Every entry shares this one drawable; only the type and the title differ between
        // entries.
        val icon = R.drawable.ic_left_menu_item
        // A local helper, so each entry's title is read from resources at build time and the item
        // is made in one place.
        fun item(type: MenuTypeItem, @StringRes title: Int) = MenuItem(type, context.getString(title), icon)
        // listOfNotNull drops the null branches, so a missing entry leaves no gap. With no branch
        // saved, or a branch with an empty phone, and withDeveloperSettings false, the list has 13
        // entries; a phone and the developer flag bring it to 15.
        return listOfNotNull(
            item(MenuTypeItem.MENU, R.string.side_menu),
            item(MenuTypeItem.PROFILE, R.string.side_profile),
            LeftMenuBasketItem(context.getString(R.string.side_basket), icon),
            item(MenuTypeItem.ORDER_HISTORY, R.string.side_order_history),
            item(MenuTypeItem.SALE, R.string.side_sale),
            item(MenuTypeItem.NOTIFICATION, R.string.side_notification),
            item(MenuTypeItem.REVIEWS, R.string.side_reviews),
            item(MenuTypeItem.CHAT, R.string.side_chat),
            item(MenuTypeItem.ADDITIONAL, R.string.side_additional),
            item(MenuTypeItem.VACANCIES, R.string.side_vacancies),
            item(MenuTypeItem.ABOUT, R.string.side_about),
            item(MenuTypeItem.ABOUT_APP, R.string.side_about_app),
            item(MenuTypeItem.LOCATION, R.string.side_location),
            if (AppConfig.currentBranch()?.phone.isNullOrEmpty()) null else item(MenuTypeItem.PHONE, R.string.side_phone),
            if (withDeveloperSettings) item(MenuTypeItem.DEVELOPER_SETTINGS, R.string.side_developer_settings) else null,
        )
    }
}
