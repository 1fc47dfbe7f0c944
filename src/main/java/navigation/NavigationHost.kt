package navigation

import com.norneno.data.dto.leftmenu.MenuTypeItem

/** The activity that hosts the screens. */
interface NavigationHost {
    /**
     * authScreen and codeScreen reach this router by casting their view's context.
     */
    val router: Router

    /** Opens the screen of [type] as if it had been picked in the menu. */
    fun navigate(type: MenuTypeItem)
}
