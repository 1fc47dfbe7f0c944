/*
 * Declares what the menu presenter can ask of its screen: showing and refreshing the list of
 * categories, loading, error and content states, search, the pickup-or-delivery switcher, special
 * offers, labels, the basket and the toolbar. Taps and refreshes come back to the caller only
 * through the listeners it hands over with the set and init methods.
 */
package menu

import basket.Basket
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.foods.Macros
import com.norneno.presentation.base.view.PickupDeliverySwitcherView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.HeaderMenuView
import com.norneno.presentation.feature.modifiers.view.HeaderMacrosView
import favorites.FavoriteRepository
import menuadapter.MenuAdapter
import specialoffer.SpecialOfferAdapter

/** The menu screen as its presenter feeds it. */
interface MenuView {
    fun updateItems(items: List<CategoryFood>, updateSearchItems: Boolean)
    /**
     * The parameter is nullable, so a caller may pass null instead of an adapter.
     */
    fun setMenuAdapter(adapter: MenuAdapter?)
    fun updateHeaderVisibility()
    fun createMacrosView(macros: Macros): HeaderMacrosView
    fun notifyItemsChanged()
    fun showContent()
    fun bindSpecialOffers(specialOfferAdapter: SpecialOfferAdapter)
    fun clear()
    fun createHeaderView(): HeaderMenuView
    fun setPickupDeliveryListener(listener: (PickupDeliverySwitcherView.Mode, Boolean) -> Unit)
    fun showError()
    fun setLabels(labels: List<Label>?)
    /**
     * Takes the same listener, favorites and basket that SearchFoodAdapter needs to bind food
     * cells, but the items are given as categories rather than as foods.
     */
    fun initSearch(listener: FoodItemView.Listener, items: List<CategoryFood>, favoriteRepository: FavoriteRepository, basket: Basket)
    fun setOnBasketClick(listener: () -> Unit)
    fun setOnRefresh(listener: () -> Unit)
    fun isSearchShown(): Boolean
    fun updateBasket(basket: Basket)
    fun showLoading()
    fun hideLoading()
    fun getToolbar(): FSToolbar
    fun showSearch(show: Boolean)
    fun updatePickupDeliverySwitcher()
    fun setRefresh(enable: Boolean)
    /**
     * Reports on the screen's list as the implementation holds it; the interface itself keeps no
     * state.
     */
    fun isMenuEmpty(): Boolean
    fun setOnDeliveryInfoClick(listener: () -> Unit)
    fun showCategories()
}
