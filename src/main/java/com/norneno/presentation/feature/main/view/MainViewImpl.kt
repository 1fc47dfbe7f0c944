/*
 * Drives the main navigation shell: a drawer view that holds a left-menu list and a bottom
 * navigation bar, and routes item taps from either one into handleMenuNavigate. That method closes
 * the drawer and fires open events for basket and location. For PHONE it dials the branch phone;
 * for every other type it hands off to selectTypeItem. selectTypeItem records currentTypeItem,
 * then opens the screen at once or posts it with a delay on the main-thread handler. selectAndOpen
 * highlights the matching item in both menus and routes to the screen. refreshMenuItems rebuilds
 * the left list, keeps the header first and carries the basket cost across rebuilds.
 */
package com.norneno.presentation.feature.main.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.preference.R as KitR
import androidx.recyclerview.widget.LinearLayoutManager
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.main.view.navBar.BottomNavigationBar
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView
import dialog.okButton
import drawer.BaseDrawerView
import events.BasketEvents
import events.LocationEvents
import intents.IntentLauncher
import leftmenu.MenuAdapter
import mainview.MainView
import menu.LeftMenuItems
import navbar.BottomNavigationItem
import navigation.Screens
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import m2.bindView
import utils.getDimenPx
import utils.getStringRes
import m2.router
import m2.setVisible
import m2.showDialog
import utils.toColor

/**
 * JvmOverloads generates the Context and Context-plus-AttributeSet constructors that layout
 * inflation calls.
 */
class MainViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : BaseDrawerView(
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr
), MainView {
    private val leftMenuRecyclerView by bindView<NorneNoRecyclerView>(R.id.recycler_view_left_drawer)
    private val leftMenuImageBackground by bindView<WebImageView>(R.id.recycler_view_left_drawer_image_background)
    /**
     * In the layout editor preview (isInEditMode) the resource lookup is skipped and a fixed 100
     * is used instead.
     */
    private val drawerWidth: Int = if (!isInEditMode)
        getDimenPx(R.dimen.drawer_width)
    else
        100
    private val bottomMenuView by bindView<BottomNavigationBar>(R.id.main_activity_bottom_bar)
    private val bottomMenuViewShadow by bindView<View>(R.id.main_activity_bottom_bar_shadow)
    private val menuAdapter = MenuAdapter()
    /**
     * Last selected type, null until the first selection; switchType and selectTypeItem compare
     * against it to skip repeat navigation.
     */
    private var currentTypeItem: MenuTypeItem? = null
    /**
     * Becomes non-null once a delayed switch has been posted; its presence tells selectTypeItem
     * and onDetachedFromWindow to cancel queued handler callbacks.
     */
    private var pendingTypeSwitch: (() -> Unit)? = null
    private var headerItem: MenuItem? = null
    private var profileItem: MenuItem? = null
    /**
     * Holds the basket entry of the current left-menu list so its cost can be updated in place and
     * carried over when the list is rebuilt.
     */
    private var basketItem: LeftMenuBasketItem? = null
    private val handler = Handler(Looper.getMainLooper())
    private var bottomMenuCollapseListener: (() -> Unit)? = null

    /**
     * Returns true whenever navigation is started, even for PHONE, which only dials. Example: with
     * currentTypeItem MENU, switchType(MENU, false, …) returns false, while switchType(MENU, true,
     * …) navigates again.
     */
    override fun switchType(type: MenuTypeItem, isForceChange: Boolean, isReplace: Boolean): Boolean {
        if (currentTypeItem != type || isForceChange) {
            handleMenuNavigate(type, false, isForceChange, isReplace)
            return true
        }
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears every queued message on this handler, so a delayed switch cannot open a screen
        // after the view has left the window.
        pendingTypeSwitch?.let {
            handler.removeCallbacksAndMessages(null)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setDrawerWidth(drawerWidth)
        setupLeftMenu()
        setupBottomMenu()
    }

    private fun handleMenuNavigate(itemType: MenuTypeItem, useDelay: Boolean, isForceChange: Boolean, isReplace: Boolean) {
        // Closes the drawer before any action, including the PHONE case, which leaves
        // currentTypeItem unchanged.
        resetDrawer()
        when (itemType) {
            MenuTypeItem.BASKET -> {
                BasketEvents.onOpen()
                selectTypeItem(itemType, useDelay, isForceChange, isReplace)
            }

            MenuTypeItem.LOCATION -> {
                LocationEvents.onOpen()
                selectTypeItem(itemType, useDelay, isForceChange, isReplace)
            }

            MenuTypeItem.PHONE -> {
                AppConfig.currentBranch()?.phone?.also { callPhone(it) }
            }

            else -> {
                selectTypeItem(itemType, useDelay, isForceChange, isReplace)
            }
        }
    }

    private fun selectTypeItem(itemType: MenuTypeItem, useDelay: Boolean, isForceChange: Boolean, isReplace: Boolean) {
        // Reselecting the current type does nothing, except for MENU with the bottom menu enabled,
        // where the collapse listener fires instead of navigating again.
        if (currentTypeItem == itemType && !isForceChange) {
            if (currentTypeItem == MenuTypeItem.MENU && AppPreferences.isBottomMenuEnabled()) {
                bottomMenuCollapseListener?.invoke()
            }
            return
        }
        // Set before the delay, so a second tap on the same type during the wait returns early at
        // the check above.
        currentTypeItem = itemType
        pendingTypeSwitch?.let {
            handler.removeCallbacksAndMessages(null)
        }
        if (useDelay) {
            val typeSwitch = {
                selectAndOpen(itemType, isReplace)
            }
            pendingTypeSwitch = typeSwitch
            // Left-menu taps open the screen 450 ms after selection; an earlier pending switch is
            // cancelled first, so only the latest tap opens.
            val delay = 300L + 150L
            handler.postDelayed({ typeSwitch() }, delay)
        } else {
            selectAndOpen(itemType, isReplace)
        }
    }

    private fun selectAndOpen(itemType: MenuTypeItem, isReplace: Boolean) {
        selectBottomMenuItem(itemType)
        openScreen(itemType, isReplace)
    }

    private fun updateLeftMenuBackground() {
        val themeSettings = AppPreferences.getThemeSettings()
        val backgroundImageUrl = themeSettings?.backgroundImage
        // A missing theme or radius falls back to a blur of 0.
        val backgroundImageBlurRadius = themeSettings?.radiusBlur ?: 0
        val selectedColor = AppPreferences.getMainColor()
        val backgroundColor = selectedColor.toColor(context, KitR.attr.colorPrimary)
        // With no image URL, the panel is filled with the main color, resolved through toColor
        // against colorPrimary.
        if (backgroundImageUrl.isNullOrEmpty()) {
            leftMenuImageBackground.setImageBackgroundColor(backgroundColor)
        } else {
            leftMenuImageBackground.apply {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                loadImage(backgroundImageUrl, false, backgroundImageBlurRadius)
            }
        }
    }

    private fun callPhone(phoneNumber: String?) {
        if (phoneNumber == null) {
            return
        }
        // If no app can handle the dial intent, the ActivityNotFoundException is logged and the
        // user gets an OK-only error dialog.
        try {
            IntentLauncher.dialPhone(context, phoneNumber)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            context.showDialog(getStringRes(R.string.error_not_call_applications)) {
                okButton {}
            }
        }
    }

    private fun setupLeftMenu() {
        // Left-menu taps use the delay, no forcing, and replace the current screen.
        menuAdapter.setOnItemClickListener { itemType ->
            handleMenuNavigate(itemType, true, false, true)
        }
        // The header starts with the city name; refreshMenuItems later retitles it with the
        // district name.
        val header = MenuItem(
            MenuTypeItem.HEADER,
            AppConfig.currentCity()?.name.orEmpty(),
            0
        )
        headerItem = header
        menuAdapter.addItem(header)
        leftMenuRecyclerView.layoutManager = LinearLayoutManager(context)
        leftMenuRecyclerView.adapter = menuAdapter
        // Removing the item animator avoids change animations when updateItem rebinds single rows.
        leftMenuRecyclerView.itemAnimator = null
        updateLeftMenuBackground()
    }

    private fun openScreen(itemType: MenuTypeItem, isReplace: Boolean) {
        when (itemType) {
            MenuTypeItem.MENU -> router().open(Screens.menuScreen(), isReplace)
            // An unauthorized user is sent to the auth screen instead of the profile screen.
            MenuTypeItem.PROFILE ->
                if (SessionStore.isAuthorized()) {
                    router().open(Screens.profileScreen(), isReplace)
                } else {
                    router().open(Screens.authScreen(), isReplace)
                }
            MenuTypeItem.LOCATION -> router().open(Screens.locationScreen(), isReplace)
            MenuTypeItem.BASKET -> router().open(Screens.basketScreen(), isReplace)
            MenuTypeItem.ORDER_HISTORY -> router().open(Screens.orderHistoryScreen(), isReplace)
            MenuTypeItem.SALE -> router().open(Screens.saleScreen(), isReplace)
            MenuTypeItem.REVIEWS -> router().open(Screens.reviewsScreen(), isReplace)
            MenuTypeItem.CHAT -> router().open(Screens.chatScreen(), isReplace)
            MenuTypeItem.ABOUT -> router().open(Screens.aboutScreen(), isReplace)
            MenuTypeItem.ADDITIONAL -> router().open(Screens.additionalScreen(), isReplace)
            MenuTypeItem.VACANCIES -> router().open(Screens.vacanciesScreen(), isReplace)
            MenuTypeItem.ABOUT_APP -> router().open(Screens.aboutAppScreen(), isReplace)
            MenuTypeItem.NOTIFICATION -> router().open(Screens.notificationsScreen(), isReplace)
            MenuTypeItem.DEVELOPER_SETTINGS -> router().open(Screens.developerSettingsScreen(), isReplace)
            else -> {
                // do nothing
            }
        }
    }

    override fun updateBasketCost(value: Double) {
        // Before the first refreshMenuItems there is no basket entry, so only the bottom bar is
        // updated.
        basketItem?.also {
            it.cost = value
            menuAdapter.updateItem(it)
        }
        bottomMenuView.updateBasket()
    }

    override fun refreshMenuItems() {
        val fullMenuItems = mutableListOf<MenuItem>()
        headerItem?.title = AppConfig.currentDistrict()?.name.orEmpty()
        fullMenuItems.addAll(LeftMenuItems.build(context, false).apply {
            // Reads the old cost before basketItem is replaced, so the new entry keeps it.
            // Example: a cost of 12.5 on the old entry is copied onto the freshly built one.
            val lastCost = basketItem?.cost ?: 0.0
            basketItem = filterIsInstance<LeftMenuBasketItem>().firstOrNull()
            basketItem?.cost = lastCost
            profileItem = firstOrNull { it.type == MenuTypeItem.PROFILE }
        })
        // The header is re-inserted at index 0; listOfNotNull skips it if it was never created.
        fullMenuItems.addAll(0, listOfNotNull(headerItem))
        menuAdapter.setItems(fullMenuItems)
        updateLeftMenuBackground()
    }

    fun setupBottomMenu() {
        // Until AppConfig is initialized, the drawer is blocked and the bar hidden, and the left
        // menu is not filled.
        if (!AppConfig.isInitialized()) {
            setBlockDrawer(true)
            bottomMenuView.setVisible(false)
            bottomMenuViewShadow.setVisible(false)
            return
        }
        val isShowBottomMenu = AppPreferences.isBottomMenuEnabled()
        setBlockDrawer(isShowBottomMenu)
        bottomMenuView.setVisible(isShowBottomMenu)
        bottomMenuViewShadow.setVisible(isShowBottomMenu)
        // With the bottom bar shown, the drawer is blocked and closed, and bar taps navigate
        // without delay, replacing the screen.
        if (isShowBottomMenu) {
            closeDrawer()
            bottomMenuView.setListener {
                when (it) {
                    BottomNavigationItem.MENU -> handleMenuNavigate(MenuTypeItem.MENU, false, false, true)
                    BottomNavigationItem.BASKET -> handleMenuNavigate(MenuTypeItem.BASKET, false, false, true)
                    BottomNavigationItem.PROFILE -> handleMenuNavigate(MenuTypeItem.PROFILE, false, false, true)
                    BottomNavigationItem.HISTORY -> handleMenuNavigate(MenuTypeItem.ORDER_HISTORY, false, false, true)
                    BottomNavigationItem.SALES -> handleMenuNavigate(MenuTypeItem.SALE, false, false, true)
                    BottomNavigationItem.ADDITIONAL -> handleMenuNavigate(MenuTypeItem.ADDITIONAL, false, false, true)
                    else -> {}
                }
            }
        } else {
            // Without the bottom bar, the left menu is filled and bar taps are detached.
            refreshMenuItems()
            bottomMenuView.setListener(null)
        }
    }

    override fun setProfileTitle(name: String?) {
        // A null name falls back to the default profile label.
        val title = name ?: getStringRes(R.string.side_profile)
        profileItem?.title = title
        profileItem?.also {
            menuAdapter.updateItem(it)
        }
    }

    override fun selectBottomMenuItem(type: MenuTypeItem) {
        // If the type has no row in the list, null is passed to selectItem; currentTypeItem is
        // still updated.
        val item = menuAdapter.menuItems().firstOrNull { it.type == type }
        menuAdapter.selectItem(item)
        bottomMenuView.selectItem(type)
        currentTypeItem = type
    }

    fun collapseBottomMenu() {
        bottomMenuView.collapse()
    }

    override fun getCurrentType(): MenuTypeItem? = currentTypeItem

    override fun setBasket(basket: Basket) {
        bottomMenuView.setBasket(basket)
    }

    override fun setBottomMenuCollapseListener(listener: (() -> Unit)?) {
        bottomMenuCollapseListener = listener
    }

    override fun resetDrawer() = closeDrawer()

    /**
     * The start argument is ignored; the result only reflects whether the drawer is open.
     */
    override fun isDrawerOpen(start: Int): Boolean = isDrawerOpened()
}
