/*
 * Builds the menu screen as one RecyclerView that switches between a categorized grid
 * (MenuAdapter) and a flat search result list (SearchFoodAdapter), depending on viewMode. Search
 * data lives in two lists: allFoods, loaded from BranchRepository, and shownFoods, the filtered
 * subset. shownFoods is handed to SearchFoodAdapter, and the query and label filters refill it in
 * place and then notify that adapter. Entering search saves the app bar offset and the first
 * visible grid position, and leaving search puts them back. onFinishInflate wires search and
 * toolbar, setMenuAdapter installs the grid layout, and initSearch creates the search adapter,
 * which stays null until then.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import basket.Basket
import branch.BranchRepository
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.foods.Macros
import com.norneno.presentation.base.view.PickupDeliverySwitcherView
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.layoutManager.FSGridLayoutManager
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.modifiers.view.HeaderMacrosView
import com.google.android.material.appbar.AppBarLayout
import q1.AppConfig
import q1.AppPreferences
import decoration.SpacingItemDecoration
import delivery.DeliveryInfo
import delivery.DeliveryTime
import delivery.PickupInfo
import events.MenuEvents
import favorites.FavoriteRepository
import header.HeaderMenuData
import listener.CategoryVisibilityListener
import menu.MenuView
import menuadapter.LabelAdapter
import menuadapter.MenuAdapter
import menuadapter.SearchFoodAdapter
import specialoffer.SpecialOfferAdapter
import toolbarviews.ToolbarSearchAction
import utils.appBarBehavior
import utils.bindView
import utils.dimenPx
import utils.formatTitle
import utils.gone
import utils.hasItems
import utils.hideKeyboard
import utils.isEmpty
import utils.quantityString
import utils.roundTo
import utils.showIf
import utils.spanCount
import utils.stringResource
import utils.themeColor
import utils.visible
import java.util.Locale
import kotlin.math.roundToInt

/** Menu catalog screen view with grid menu list, category navigation,
 *  search mode with labels, special offer block, toolbar actions,
 *  basket button, pickup/delivery switcher, error state, and pull-to-refresh. */
class MenuViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), MenuView {

    private val pdSwitcher: PickupDeliverySwitcherView by bindView(R.id.menu_pd_switcher)
    private val menuToolbar: FSToolbar by bindView(R.id.menu_toolbar)
    private val menuError: View by bindView(R.id.error_loading)
    private val appBarLayout: AppBarLayout by bindView(R.id.menu_appbar)
    private val specialOfferRecycler: RecyclerView by bindView(R.id.menu_special_offers)
    private val headerDivider: View by bindView(R.id.menu_search_divider)
    private val searchLabelsRecycler: RecyclerView by bindView(R.id.menu_search_labels)
    private val refreshView: SwipeRefreshLayout by bindView(R.id.menu_refresh)
    private val menuRecycler: RecyclerView by bindView(R.id.menu_recycler_view)
    private val basketButton: BasketButtonView by bindView(R.id.menu_basket_button)
    private val searchView: SearchView by bindView(R.id.menu_search)

    /**
     * App bar topAndBottomOffset captured when search opens, so the collapsed or expanded state of
     * the header can be restored when the menu comes back.
     */
    private var scrollOffset: Int = 0

    /**
     * Null until setMenuAdapter and again after clear; the safe calls on it do nothing in those
     * periods.
     */
    private var foodAdapter: MenuAdapter? = null
    private var gridLayoutManager: FSGridLayoutManager? = null
    private var specialOfferAdapter: SpecialOfferAdapter? = null
    /**
     * First visible grid position saved before the search adapter replaces the menu adapter; it is
     * 0 when the layout manager is not a LinearLayoutManager.
     */
    private var firstVisiblePosition: Int = 0
    private var labelsAdapter: LabelAdapter? = null
    /**
     * Built by initSearch around shownFoods, so every filter method only mutates that list and
     * calls notifyDataSetChanged.
     */
    private var foodListAdapter: SearchFoodAdapter? = null

    /**
     * Kept so a click listener can be attached later through setOnDeliveryInfoClick; clear sets it
     * back to null, after which that call does nothing.
     */
    private var deliveryInfoButton: ToolbarSearchAction? = null
    /**
     * Kept so its visibility can follow the adapter's category listener and updateItems.
     */
    private var categoryButton: ToolbarSearchAction? = null

    // Item view type MenuAdapter.FOOD takes a single span in menu mode, everything else the full row
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // In search mode every item takes one span, so results fill the grid at spanCount
            // items per row. In menu mode only type FOOD is a grid cell, and every other type spans
            // the full row.
            return if (viewMode != MenuMode.MENU) 1
            else {
                // With spanCount 2, two FOOD cells share a row while any other type takes both
                // spans. A null adapter gives a null type, so the item takes the full row.
                val type = foodAdapter?.getItemViewType(position)
                if (type == MenuAdapter.FOOD) 1 else spanCount(context)
            }
        }
    }

    /**
     * Full list of foods from the branch data, rebuilt by reloadFoods.
     */
    private val allFoods = mutableListOf<Food>()
    /**
     * Subset currently shown in search mode, refilled by filterByQuery or filterByLabel.
     */
    private val shownFoods = mutableListOf<Food>()
    private var viewMode: MenuMode = MenuMode.MENU

    private enum class MenuMode { MENU, SEARCH }

    /**
     * Invoked from the search view's expand callback, so the mode always mirrors whether search is
     * expanded.
     */
    private fun setSearchMode(show: Boolean) {
        viewMode = if (show) MenuMode.SEARCH else MenuMode.MENU
        applyViewMode()
    }

    /**
     * Reads global config and delivery singletons at call time, so each header gets a snapshot
     * that is not refreshed on its own. Pickup takes the regional pickup minimum, or 0.0 when
     * settings or pickup settings are missing. Delivery takes DeliveryInfo's minimum.
     */
    private fun buildHeaderData(): HeaderMenuData {
        val isPickup = AppConfig.isPickup()
        val userSettings = AppPreferences.getRegionalSettings()
        val minOrderPrice = if (isPickup) userSettings?.pickupSettings?.minSum ?: 0.0
                           else DeliveryInfo.getMinSum()
        // True when no delivery time has been chosen yet.
        val needTimeDelivery = !DeliveryTime.isSelected()
        val freeDeliverySum = DeliveryInfo.getFreeDeliverySum()
        val cost = DeliveryInfo.getDeliveryPrice().roundTo()
        val isFreeDelivery = DeliveryInfo.isFreeDelivery()
        val deliveryCostShown = !isPickup
        // Shows the localized "free" text instead of a price when delivery is free.
        val deliveryPriceStr = if (isFreeDelivery) stringResource(R.string.general_free) else cost.toString()
        // The free-delivery hint is shown only for delivery, only when a positive
        // free-delivery threshold exists, and only when delivery is not already free.
        val freeDeliveryShown = !isPickup && freeDeliverySum > 0 && !isFreeDelivery
        val timeDelivery = getTimeDelivery()
        return HeaderMenuData(
            minOrderPrice = minOrderPrice,
            isPickup = isPickup,
            timeDelivery = timeDelivery,
            needTimeDelivery = needTimeDelivery,
            deliveryPriceStr = deliveryPriceStr,
            deliveryCostShown = deliveryCostShown,
            freeDeliverySum = freeDeliverySum,
            freeDeliveryShown = freeDeliveryShown
        )
    }

    private fun setupSearch() {
        // Typing a non-empty query drops any selected label, so a label filter and a text filter
        // are not both shown as active.
        searchView.onQueryTextChanged = { query ->
            if (query.isNotEmpty()) labelsAdapter?.clearSelection()
            filterByQuery(query)
        }
        searchView.setDividerVisible(false)
        // Expanding search hides the toolbar and pickup/delivery switcher and moves the recycler
        // into search mode. Collapsing reverses all three.
        searchView.onExpandedChanged = { isSearch ->
            setSearchMode(isSearch)
            menuToolbar.showIf(!isSearch)
            pdSwitcher.showIf(!isSearch)
        }
    }

    /**
     * Adds three icons in order: delivery info, search, and category. Only delivery info and
     * category are kept in fields.
     */
    private fun setupToolbar() {
        menuToolbar.setTitle(formatTitle(AppPreferences.getTitle()))
        val deliveryInfo = ToolbarSearchAction().apply { setIcon(R.drawable.ic_delivery_info) }
        menuToolbar.addIcon(deliveryInfo)
        deliveryInfoButton = deliveryInfo

        val search = ToolbarSearchAction().apply {
            setIcon(R.drawable.ic_action_search)
            setOnClick { showSearch(true) }
        }
        menuToolbar.addIcon(search)

        val category = ToolbarSearchAction().apply {
            setIcon(R.drawable.ic_categorycut)
            setOnClick {
                // Qualified so the view's showCategories is called rather than a member resolved
                // on the ToolbarSearchAction receiver of apply.
                this@MenuViewImpl.showCategories()
                // The button hides itself once categories open, and the adapter's category
                // listener can show it again.
                this.setVisible(false)
                MenuEvents.onCategoryClick()
            }
        }
        menuToolbar.addIcon(category)
        categoryButton = category
    }

    /**
     * Creates a fresh grid manager with the current span count. This is why onConfigurationChanged
     * calls it again after rotation.
     */
    private fun setupGridLayout() {
        val span = spanCount(context)
        gridLayoutManager = FSGridLayoutManager(context, span)
        gridLayoutManager?.spanSizeLookup = spanSizeLookup
        menuRecycler.layoutManager = gridLayoutManager
    }

    private fun reloadFoods() {
        allFoods.clear()
        val response = BranchRepository.getBranchData()
        // A null branch response leaves allFoods empty.
        allFoods.addAll(response?.getItems()?.toList() ?: emptyList())
        shownFoods.clear()
        shownFoods.addAll(allFoods)
        foodListAdapter?.notifyDataSetChanged()
        // Reapplies the current query so an open search keeps its filter after the data is
        // reloaded.
        if (searchView.query.isNotEmpty()) filterByQuery(searchView.query)
    }

    private fun applyViewMode() {
        when (viewMode) {
            MenuMode.SEARCH -> {
                val behavior = appBarLayout.appBarBehavior()
                // Saved before anything changes, so MENU mode can restore the same header offset.
                scrollOffset = behavior?.topAndBottomOffset ?: 0
                val showLabels = labelsAdapter?.currentLabels()?.hasItems() == true
                searchLabelsRecycler.showIf(showLabels)
                // Read before the adapter swap, because afterwards the positions refer to the
                // search list.
                firstVisiblePosition = (menuRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
                menuRecycler.adapter = foodListAdapter
                menuRecycler.scrollToPosition(0)
                // Pull-to-refresh is disabled in search and any running spinner is stopped.
                refreshView.isEnabled = false
                refreshView.isRefreshing = false
            }
            MenuMode.MENU -> {
                val behavior = appBarLayout.appBarBehavior()
                behavior?.setTopAndBottomOffset(scrollOffset)
                searchLabelsRecycler.gone()
                menuRecycler.adapter = foodAdapter
                // Returns the grid to where the user was before opening search.
                menuRecycler.scrollToPosition(firstVisiblePosition)
                refreshView.isEnabled = true
            }
        }
        // Rerun after each mode change because the special offers and divider depend on whether
        // search is shown.
        updateHeaderVisibility()
    }

    /**
     * Converts a duration in minutes into header text. For example, 45 gives "45 min", 150 gives
     * "2 h 30 min", and 3000 gives floor(3000/1440)=2 days through the plural resource. Values of
     * 90 or less always stay in minutes, and any value of 1440 or more is shown only in days.
     */
    private fun getTimeDelivery(): String {
        val minutes = stringResource(R.string.header_menu_minute)
        val isPickup = AppConfig.isPickup()
        val duration = if (isPickup) PickupInfo.getPickupTime() else DeliveryInfo.getDeliveryTime()
        return if (duration <= 90) {
            "$duration $minutes"
        } else if (Math.floor(duration / 1440.0).roundToInt() > 0) {
            val days = Math.floor(duration / 1440.0).roundToInt()
            quantityString(R.string.plurals_days_few, days, days)
        } else {
            val hours = stringResource(R.string.header_menu_hour)
            val h = duration / 60
            val m = duration % 60
            "$h $hours $m $minutes"
        }
    }

    private fun filterByLabel(label: Label?) {
        // The query is reset before the list is refilled. If that reset fires onQueryTextChanged,
        // the empty query skips clearSelection, and its filterByQuery runs before the label
        // filter, so the label result stands.
        searchView.setQuery("")
        shownFoods.clear()
        // A null label shows every food.
        if (label == null) {
            shownFoods.addAll(allFoods)
        } else {
            shownFoods.addAll(allFoods.filter { it.labels.contains(label) })
        }
        foodListAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the grid items and, in menu mode, keeps the first visible item at the same pixel
     * offset.
     */
    override fun updateItems(items: List<CategoryFood>, updateSearchItems: Boolean) {
        val countBefore = foodAdapter?.itemCount ?: 0
        val firstPos = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
        val itemView = gridLayoutManager?.findViewByPosition(firstPos)

        foodAdapter?.setItems(items)

        val countAfter = foodAdapter?.itemCount ?: 0
        val diff = countAfter - countBefore
        // Example: 10 items before, 11 after, and first visible 4 give diff 1 and scrollTo 5, the
        // same item shifted by the one insert. Going from 10 to 8 with first visible 4 gives
        // scrollTo 2.
        val scrollTo = diff + firstPos

        val lp = itemView?.layoutParams as? ViewGroup.MarginLayoutParams
        val topMargin = lp?.topMargin ?: 0
        // Pixel distance of that item's outer edge from the content top. With no view found, this
        // is just minus the top padding.
        val offset = (itemView?.top ?: 0) - topMargin - menuRecycler.paddingTop

        // keeps the first visible item in place after the list changed
        if (scrollTo >= 0 && viewMode != MenuMode.SEARCH && diff < 2) {
            gridLayoutManager?.scrollToPositionWithOffset(scrollTo, offset)
        }

        // Refreshes the search lists from the branch data when the caller asks.
        if (updateSearchItems) reloadFoods()
        // The category button shows only when the adapter allows categories and search is closed.
        categoryButton?.setVisible((foodAdapter?.canShowCategories() ?: false) && !isSearchShown())
    }

    override fun setMenuAdapter(adapter: MenuAdapter?) {
        // A null adapter is ignored and keeps the current one.
        if (adapter == null) return
        foodAdapter = adapter
        // In search mode the adapter is only stored; applyViewMode attaches it when search closes.
        if (viewMode == MenuMode.MENU) menuRecycler.adapter = foodAdapter
        setupGridLayout()
        menuRecycler.itemAnimator = null
        // Removing earlier listeners keeps repeated calls from stacking duplicate scroll handlers.
        menuRecycler.clearOnScrollListeners()
        menuRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Starting to drag the search results drops focus from the query field and hides
                // the keyboard.
                if (viewMode == MenuMode.SEARCH && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (searchView.editView.isFocused) {
                        searchView.editView.clearFocus()
                        searchView.editView.hideKeyboard()
                    }
                }
            }
        })
        // From here the adapter decides when the toolbar category button appears.
        adapter.setCategoryListener(object : CategoryVisibilityListener {
            override fun onShow() { categoryButton?.setVisible(true) }
            override fun onHide() { categoryButton?.setVisible(false) }
        })
    }

    override fun updateHeaderVisibility() {
        // Special offers appear only when they are enabled, have at least one item, and search is
        // closed.
        specialOfferRecycler.showIf(isSpecialOffersEnabled() && !isSpecialOffersEmpty() && !isSearchShown())
        val labels = labelsAdapter
        val hasLabels = labels != null && !labels.isEmpty()
        // The divider appears only in search and only when the label adapter exists and has
        // labels.
        headerDivider.showIf(isSearchShown() && hasLabels)
    }

    override fun createMacrosView(macros: Macros): HeaderMacrosView {
        val view = HeaderMacrosView.create(context)
        view.updateMacros(macros, true)
        return view
    }

    override fun notifyItemsChanged() {
        foodAdapter?.notifyDataSetChanged()
        foodListAdapter?.notifyDataSetChanged()
    }

    override fun showContent() {
        menuRecycler.visible()
        menuError.gone()
    }

    override fun bindSpecialOffers(specialOfferAdapter: SpecialOfferAdapter) {
        specialOfferRecycler.adapter = specialOfferAdapter
        this.specialOfferAdapter = specialOfferAdapter
        updateHeaderVisibility()
    }

    /**
     * Detaches adapters and listeners. After this, setMenuAdapter and initSearch must run again
     * before either list can be shown.
     */
    override fun clear() {
        // The listener is removed before the reference is dropped, so the adapter no longer
        // toggles this view's button.
        foodAdapter?.setCategoryListener(null)
        foodAdapter = null
        foodListAdapter = null
        menuRecycler.adapter = null
        specialOfferAdapter = null
        specialOfferRecycler.adapter = null
        menuToolbar.clearIcons()
        refreshView.setOnRefreshListener(null)
        basketButton.setOnClickListener(null)
        deliveryInfoButton = null
    }

    override fun createHeaderView(): HeaderMenuView {
        val data = buildHeaderData()
        // Inflated without a parent, then bound to a fresh buildHeaderData snapshot.
        val view = LayoutInflater.from(context).inflate(R.layout.header_menu_view, null) as HeaderMenuView
        view.bindModel(data)
        view.setIsHeaderView(false)
        return view
    }

    override fun setPickupDeliveryListener(listener: (PickupDeliverySwitcherView.Mode, Boolean) -> Unit) {
        // The switcher is set up before its listener is attached.
        pdSwitcher.setup()
        pdSwitcher.setOpenListener(listener)
    }

    override fun showError() {
        menuRecycler.gone()
        menuError.visible()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detaching and reattaching the same adapter forces all item views to be rebuilt for the
        // new configuration.
        val oldAdapter = menuRecycler.adapter
        val scrollPos = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
        menuRecycler.adapter = null
        menuRecycler.adapter = oldAdapter
        // A new grid manager picks up the span count for the new orientation.
        setupGridLayout()
        menuRecycler.scrollToPosition(scrollPos)
        updateHeaderVisibility()
        specialOfferAdapter?.notifyDataSetChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        appBarLayout.setBackgroundColor(themeColor(context, R.attr.colorToolbar))
        // While the basket button is visible, the recycler gets bottom padding of the button
        // height plus spacing, so the last items can scroll clear of it.
        basketButton.visibleListener = { isVisible ->
            val bottom = if (isVisible) dimenPx(context, R.dimen.bottom_button_height_with_spacing) else 0
            menuRecycler.setPadding(menuRecycler.paddingLeft, menuRecycler.paddingTop, menuRecycler.paddingRight, bottom)
        }
        setupSearch()
        specialOfferRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val spacing = dimenPx(context, R.dimen.special_offer_spacing)
        specialOfferRecycler.addItemDecoration(SpacingItemDecoration(0, 0, 0, spacing))
        setupToolbar()
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        var state = parcelable
        // Only a Bundle carries saved state. The mode is read under "state" and defaults to MENU.
        if (state is Bundle) {
            val mode = state.getSerializable("state") as? MenuMode ?: MenuMode.MENU
            viewMode = mode
            // Search is expanded before the mode is applied, so the view state matches viewMode.
            if (mode == MenuMode.SEARCH) searchView.setExpanded(true)
            applyViewMode()
            // The parent's state is unwrapped from "superState", falling back to the bundle
            // itself.
            state = state.getParcelable<Parcelable>("superState") ?: state
        }
        super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        // The mode is serialized next to the parent's state, and onRestoreInstanceState reads both
        // keys back.
        bundle.putSerializable("state", viewMode)
        bundle.putParcelable("superState", super.onSaveInstanceState())
        return bundle
    }

    /**
     * A null list leaves the current labels. The adapter, layout manager, and spacing decoration
     * are created only on the first call, so the decoration is never added twice.
     */
    override fun setLabels(labels: List<Label>?) {
        if (labels == null) return
        if (labelsAdapter == null) {
            // Picking a label calls filterByLabel with that label, or with null.
            labelsAdapter = LabelAdapter(::filterByLabel)
            searchLabelsRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            searchLabelsRecycler.adapter = labelsAdapter
            searchLabelsRecycler.itemAnimator = null
            val spacing = resources.getDimensionPixelOffset(R.dimen.spacing_big_half)
            searchLabelsRecycler.addItemDecoration(SpacingItemDecoration(spacing, 0, 0, spacing))
        }
        labelsAdapter?.setLabels(labels)
    }

    override fun initSearch(listener: FoodItemView.Listener, items: List<CategoryFood>, favoriteRepository: FavoriteRepository, basket: Basket) {
        reloadFoods()
        // The adapter receives shownFoods itself, not a copy, so later filtering is reflected
        // after each notify.
        foodListAdapter = SearchFoodAdapter(listener, shownFoods, favoriteRepository, basket)
    }

    fun filterByQuery(query: String?) {
        shownFoods.clear()
        // Queries shorter than two characters, or null, show every food. Otherwise matching is
        // case-insensitive against name or description, so "ro" matches a name like "Roll".
        if (query != null && query.length >= 2) {
            val lower = query.lowercase(Locale.US)
            shownFoods.addAll(allFoods.filter {
                it.name.lowercase(Locale.US).contains(lower) ||
                it.description.lowercase(Locale.US).contains(lower)
            })
        } else {
            shownFoods.addAll(allFoods)
        }
        foodListAdapter?.notifyDataSetChanged()
    }

    override fun setOnBasketClick(listener: () -> Unit) {
        basketButton.setOnClickListener { listener() }
    }

    override fun setOnRefresh(listener: () -> Unit) {
        refreshView.setOnRefreshListener { listener() }
    }

    private fun isSpecialOffersEnabled(): Boolean { return AppPreferences.isSpecialOffersEnabled() }
    /**
     * With no adapter bound, the offers count as empty.
     */
    fun isSpecialOffersEmpty(): Boolean { return (specialOfferAdapter?.itemCount ?: 0) <= 0 }
    /**
     * View.isShown is true only when the search view and all its ancestors are visible.
     */
    override fun isSearchShown(): Boolean { return searchView.isShown }

    override fun updateBasket(basket: Basket) { basketButton.bindBasket(basket) }
    override fun showLoading() {}
    /**
     * Stops the pull-to-refresh spinner.
     */
    override fun hideLoading() { refreshView.isRefreshing = false }

    override fun getToolbar(): FSToolbar { return menuToolbar }
    override fun showSearch(show: Boolean) { searchView.setExpanded(show) }

    override fun updatePickupDeliverySwitcher() { pdSwitcher.updateState() }
    override fun setRefresh(enable: Boolean) { refreshView.isRefreshing = enable }
    /**
     * With no adapter, the menu does not count as empty.
     */
    override fun isMenuEmpty(): Boolean {
        val adapter = foodAdapter
        return adapter != null && adapter.isEmpty()
    }
    override fun setOnDeliveryInfoClick(listener: () -> Unit) { deliveryInfoButton?.setOnClick(listener) }
    override fun showCategories() { foodAdapter?.showCategories() }
}
