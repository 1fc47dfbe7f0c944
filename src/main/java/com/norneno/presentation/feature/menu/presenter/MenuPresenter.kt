/*
 * attach injects the dependencies, builds the MenuAdapter with the favourites and the basket,
 * wires the view's callbacks and a basket listener, and then loads. A successful answer is trimmed
 * and linked before anything is shown. Unpublished foods and emptied categories drop out, each
 * food gets its label objects and each size its modifier groups. The result is stored as the
 * branch data and the current branch. The presenter also listens to the food cards, so a card tap
 * changes the basket here and the basket listener redraws the items.
 */
package com.norneno.presentation.feature.menu.presenter

import a2.NorneNoController
import android.view.View
import androidx.fragment.app.FragmentActivity
import basket.Basket
import branch.BranchRepository
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Macros
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.request.MenuRequest
import com.norneno.data.ws.response.MenuResponse
import com.norneno.domain.App
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.PickupDeliverySwitcherView
import com.norneno.presentation.feature.menu.view.FoodItemView
import favorites.FavoriteRepository
import menu.MenuView
import menuadapter.MenuAdapter
import navigation.NavigationHost
import navigation.Screens
import q1.AppConfig
import specialoffer.SpecialOfferAdapter
import x1.CallbackBuilder

/**
 * Feeds the menu screen: loads the current city's menu from the server (again on pull to refresh),
 * shows an error when that fails, and puts foods into the basket.
 */
class MenuPresenter(private val view: MenuView, private val host: FragmentActivity) : FoodItemView.Listener {
    lateinit var basket: Basket
    lateinit var norneNoController: NorneNoController
    lateinit var favoriteRepository: FavoriteRepository
    /**
     * Created in attach, because it needs the injected repository and basket.
     */
    private lateinit var adapter: MenuAdapter

    fun attach() {
        App.instance.getAppComponent().inject(this)
        adapter = MenuAdapter(this, favoriteRepository, basket)
        view.setMenuAdapter(adapter)
        view.setOnRefresh { load() }
        view.setOnBasketClick { (host as NavigationHost).navigate(MenuTypeItem.BASKET) }
        view.setOnDeliveryInfoClick { showDialog(view.createHeaderView()) }
        view.setPickupDeliveryListener { mode, changed ->
            if (changed) AppConfig.setPickup(mode == PickupDeliverySwitcherView.Mode.PICKUP)
            view.updatePickupDeliverySwitcher()
        }
        // Any change to the basket, from this screen or elsewhere, refreshes the basket summary
        // and redraws the items so their counters follow.
        basket.addListener {
            view.updateBasket(basket)
            view.notifyItemsChanged()
        }
        // Draws the basket once at the start, before any change has fired the listener.
        view.updateBasket(basket)
        load()
    }

    private fun load() {
        view.showLoading()
        // With no current city, the request carries a null id.
        norneNoController.execute(MenuRequest(AppConfig.currentCity()?.id), CallbackBuilder<MenuResponse>().apply {
            onSuccess(::show)
            onError {
                view.hideLoading()
                view.showError()
            }
        })
    }

    private fun show(response: MenuResponse) {
        // Foods that are off the menu now are left out, search included.
        val menu = response.copy(categories = response.categories.orEmpty()
            .map { it.copy(foods = it.foods.filter(Food::isPublished)) }
            .filter { it.foods.isNotEmpty() })
        val labels = menu.labels.orEmpty()
        // Resolves labels by id from the menu's list. Ids with no matching label are skipped, and
        // a food with no ids gets an empty list. For example, labels 1, 2 and 3 with labelsId [2,
        // 5] give only label 2.
        menu.getItems()?.forEach { food -> food.labels = labels.filter { it.id in food.labelsId.orEmpty() }.toMutableList() }
        val groups = menu.modifiersGroups.orEmpty()
        // Each size's modifier group ids become group objects in the order of the ids. Unknown ids
        // are dropped.
        menu.getItems()?.flatMap { it.parameters.orEmpty() }?.forEach { parameter ->
            parameter.categoryModifiers = parameter.modifiersGroupsId.orEmpty().mapNotNull { id -> groups.find { it.id == id } }
        }
        // The branch data keeps the trimmed menu, not the raw answer.
        BranchRepository.setBranchData(menu)
        AppConfig.setCurrentBranch(menu.branch)
        val categories = menu.categories.orEmpty()
        view.hideLoading()
        view.showContent()
        view.setLabels(labels)
        // Search is set up again on every successful load, using the new categories.
        view.initSearch(this, categories, favoriteRepository, basket)
        view.updateItems(categories, true)
        view.bindSpecialOffers(SpecialOfferAdapter(menu.specialOffers.orEmpty()))
    }

    /**
     * Opens content in a BottomDialog on the host's fragment manager. Both the delivery info and
     * the macros use it.
     */
    private fun showDialog(content: View) =
        BottomDialog.createAndShow(content, host.supportFragmentManager, host, false, null)

    override fun addFavorite(food: Food) = favoriteRepository.add(food.id)

    // A tap on a favourite's heart: the answer tells whether the food left the favourites.
    override fun removeFavorite(id: Int) = favoriteRepository.remove(id)

    override fun onMacrosClicked(macros: Macros) {
        showDialog(view.createMacrosView(macros))
    }

    override fun onCounterIncreased(food: Food?) {
        // A null food from a card is ignored.
        food ?: return
        // The food keeps its own count per parameter, which its card shows.
        food.incParameterCount()
        // The basket gets one piece per tap, matching the food's own count.
        basket.add(food)
    }

    override fun onCounterDecreased(food: Food?) {
        food ?: return
        food.decParameterCount()
        // Decreasing mirrors increasing: the food's own count drops first, then one piece leaves
        // the basket.
        basket.remove(food)
    }

    // Foods with modifiers go to the modifiers screen, which is not part of the menu.
    override fun onModifierClicked(food: Food?) {
        (host as NavigationHost).router.open(Screens.modifiersScreen(food ?: return, basket), false)
    }
}
