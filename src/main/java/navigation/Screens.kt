/*
 * Maps each destination to a Screen that the Router opens. Most screens inflate their own layout
 * with attachToRoot false, because the Router adds the view itself, and then hand the view to a
 * presenter. The presenter gets the view cast to the interface it expects and, often, the hosting
 * activity taken from the view's context. List screens reuse the toolbar-titled layout with a
 * list. The chat, additional, vacancies and developer settings screens are only a titled toolbar.
 * Each createView call builds a new view and a new presenter, so two openings of one screen share
 * nothing.
 */
package navigation

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.feature.about.presenter.AboutPresenter
import com.norneno.presentation.feature.aboutApp.presenter.AboutAppPresenter
import com.norneno.presentation.feature.bonus.presenter.BonusHistoryPresenter
import com.norneno.presentation.feature.feedback.presenter.ReviewsPresenter
import com.norneno.presentation.feature.notification.presenter.NotificationsPresenter
import com.norneno.presentation.feature.sale.presenter.SalesPresenter
import com.norneno.data.dto.history.Order
import com.norneno.presentation.feature.history.presenter.HistoryDetailsPresenter
import com.norneno.presentation.feature.history.presenter.HistoryPresenter
import r4.HistoryDetailsView
import contract.AboutAppContract
import contracts.AboutView
import com.norneno.presentation.feature.locations.presenter.LocationsPresenter
import com.norneno.presentation.feature.locations.view.LocationsView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.address.Address
import com.norneno.presentation.feature.address.presenter.AddressDetailsPresenter
import com.norneno.presentation.feature.pickup.presenter.PickupAddressPresenter
import com.norneno.presentation.feature.pickup.view.BranchAddressMapView
import com.norneno.presentation.feature.pickup.view.PickupAddressPersonalView
import com.norneno.presentation.feature.search.presenter.SearchLocationPresenter
import com.norneno.presentation.feature.search.view.SearchLocationView
import s3.AddressDetailsContract
import com.norneno.presentation.feature.menu.presenter.MenuPresenter
import com.norneno.data.dto.payment.UrlBack
import com.norneno.presentation.feature.basket.presenter.BasketPresenter
import com.norneno.presentation.feature.personalinfo.presenter.CheckoutPresenter
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView
import com.norneno.presentation.feature.webpayment.presenter.WebPaymentPresenter
import menu.MenuView
import basket.Basket
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.feature.modifiers.presenter.ModifiersPresenter
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession
import com.norneno.presentation.feature.auth.presenter.AuthPresenter
import com.norneno.presentation.feature.auth.presenter.LoginPresenter
import v3.AuthView
import views.ProgressView2

/** The screens the menus open; a screen without a view of its own is a toolbar with its title. */
object Screens {
    /**
     * Each cast requires the layout's root view to implement the named interface and the view's
     * context to be the named activity; otherwise createView throws ClassCastException.
     */
    fun menuScreen() = screen(R.layout.screen_menu) { MenuPresenter(it as MenuView, it.context as FragmentActivity).attach() }
    /**
     * ModifiersPresenter takes the view uncast, along with the food and basket given to
     * modifiersScreen.
     */
    fun modifiersScreen(food: Food, basket: Basket) = screen(R.layout.screen_modifiers) { ModifiersPresenter(it, food, basket).attach() }
    fun profileScreen() = listScreen(R.string.side_profile) { BonusHistoryPresenter(it).attach() }
    /**
     * The login and code screens take the router from the hosting activity as a NavigationHost, so
     * that activity must implement it.
     */
    fun authScreen() = screen(R.layout.screen_login) { LoginPresenter(it as ProgressView2, it.context, (it.context as NavigationHost).router).attach() }
    fun codeScreen(authDto: AuthDto, session: AuthSession) = screen(R.layout.screen_auth) { AuthPresenter(it as AuthView, authDto, session, it.context, (it.context as NavigationHost).router).attach() }
    fun locationScreen() = screen(R.layout.screen_locations) { LocationsPresenter(it as LocationsView, it.context as MainActivity).attach() }
    /**
     * BasketPresenter takes the view uncast but needs the context to be MainActivity.
     */
    fun basketScreen() = screen(R.layout.screen_basket) { BasketPresenter(it, it.context as MainActivity).attach() }
    fun checkoutScreen() = screen(R.layout.screen_checkout) { CheckoutPresenter(it as ProcessOrderView, it.context as MainActivity).attach() }
    /**
     * Unlike the others, this starts its presenter by calling load with the payment URL and the
     * optional return data, not attach.
     */
    fun webPaymentScreen(url: String, urlBack: UrlBack?) = screen(R.layout.screen_web_payment) { WebPaymentPresenter(it, it.context as MainActivity).load(url, urlBack) }
    fun orderHistoryScreen() = screen(R.layout.screen_order_history) { HistoryPresenter(it).attach() }
    fun orderDetailsScreen(order: Order) = screen(R.layout.screen_history_details) { HistoryDetailsPresenter(it as HistoryDetailsView, order, it.context).attach() }
    fun saleScreen() = listScreen(R.string.side_sale) { SalesPresenter(it).attach() }
    fun reviewsScreen() = listScreen(R.string.side_reviews) { ReviewsPresenter(it).attach() }
    /**
     * Chat, additional, vacancies and developer settings have no presenter; each shows only
     * screen_plain with its title.
     */
    fun chatScreen() = plainScreen(R.string.side_chat)
    fun aboutScreen() = screen(R.layout.screen_about) { AboutPresenter(it as AboutView).attach() }
    fun additionalScreen() = plainScreen(R.string.side_additional)
    fun vacanciesScreen() = plainScreen(R.string.side_vacancies)
    fun aboutAppScreen() = screen(R.layout.screen_about_app) { AboutAppPresenter(it as AboutAppContract).attach() }
    fun notificationsScreen() = listScreen(R.string.side_notification) { NotificationsPresenter(it).attach() }
    fun developerSettingsScreen() = plainScreen(R.string.side_developer_settings)
    /**
     * Both arguments have defaults, so the screen can open with no address and with a callback
     * that ignores the saved one.
     */
    fun addressDetailsScreen(address: Address? = null, onSaved: (Address) -> Unit = {}) = screen(R.layout.screen_address_details) { AddressDetailsPresenter(it as AddressDetailsContract, it.context as MainActivity, address, onSaved).attach() }
    fun searchLocationScreen(onSaved: (Address) -> Unit = {}) = screen(R.layout.screen_search_location) { SearchLocationPresenter(it as SearchLocationView, it.context as MainActivity, onSaved).attach() }
    fun pickupAddressScreen(onSelected: (PickupAddress) -> Unit = {}) = screen(R.layout.screen_pickup_addresses) { PickupAddressPresenter(it as PickupAddressPersonalView, onSelected).attach() }
    /**
     * No presenter is made here: the map view itself is set to show pickup points without
     * districts, and the caller's callback becomes its selection listener.
     */
    fun pickupMapScreen(onSelected: (PickupAddress) -> Unit = {}) = screen(R.layout.screen_pickup_map) {
        (it as BranchAddressMapView).apply { setDisplayMode(showPickups = true, showDistricts = false); selectAddressListener = onSelected }
    }

    /** The screen's own view, inflated from [layout], with its presenter attached by [attach]. */
    private fun screen(@LayoutRes layout: Int, attach: (View) -> Unit) = Screen { container ->
        LayoutInflater.from(container.context).inflate(layout, container, false).also(attach)
    }

    /** A toolbar with [title] over a list, which the presenter that [attach] starts fills. */
    private fun listScreen(@StringRes title: Int, attach: (View) -> Unit) = Screen { container ->
        plainScreen(title, R.layout.screen_list).createView(container).also(attach)
    }

    /**
     * The layout parameter lets listScreen reuse this with screen_list. Either layout must hold a
     * Toolbar with the id plain_screen_toolbar, or setting the title fails.
     */
    private fun plainScreen(@StringRes title: Int, @LayoutRes layout: Int = R.layout.screen_plain) = Screen { container ->
        LayoutInflater.from(container.context).inflate(layout, container, false).apply {
            findViewById<Toolbar>(R.id.plain_screen_toolbar).setTitle(title)
        }
    }
}
