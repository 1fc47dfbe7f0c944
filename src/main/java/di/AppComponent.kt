/*
 * Declares one inject overload for each class that takes injected fields: the app, the main
 * activity, the widget, the presenters and the order view. A caller such as CheckoutPresenter
 * passes itself, as in App.instance.getAppComponent().inject(this), and its lateinit fields must
 * be set this way before first use. AppComponentBuilder's Component fills them.
 */
package di

import com.norneno.domain.App
import com.norneno.presentation.base.list.ListPresenter
import com.norneno.presentation.feature.about.presenter.AboutPresenter
import com.norneno.presentation.feature.aboutApp.presenter.AboutAppPresenter
import com.norneno.presentation.feature.history.presenter.HistoryDetailsPresenter
import com.norneno.presentation.feature.history.presenter.HistoryPresenter
import com.norneno.presentation.feature.locations.presenter.LocationsPresenter
import com.norneno.presentation.feature.auth.presenter.AuthPresenter
import com.norneno.presentation.feature.auth.presenter.LoginPresenter
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.presenter.MenuPresenter
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import com.norneno.presentation.feature.address.presenter.AddressDetailsPresenter
import com.norneno.presentation.feature.search.presenter.SearchLocationPresenter
import com.norneno.presentation.feature.basket.presenter.BasketPresenter
import com.norneno.presentation.feature.personalinfo.presenter.CheckoutPresenter
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView

/** Sets the injected fields of the app's classes. */
interface AppComponent {
    fun inject(app: App)
    fun inject(activity: MainActivity)
    fun inject(widget: TimeOrderAppWidget)
    fun inject(presenter: AboutPresenter)
    fun inject(presenter: AboutAppPresenter)
    fun inject(presenter: MenuPresenter)
    fun inject(presenter: LocationsPresenter)
    fun inject(presenter: AddressDetailsPresenter)
    fun inject(presenter: SearchLocationPresenter)
    fun inject(presenter: BasketPresenter)
    fun inject(presenter: CheckoutPresenter)
    /**
     * The view is injected, not just presenters; its orderManager is what CheckoutPresenter sends
     * orders through.
     */
    fun inject(view: ProcessOrderView)
    fun inject(presenter: LoginPresenter)
    fun inject(presenter: AuthPresenter)
    /**
     * A subclass such as SalesPresenter matches this overload, since it is a ListPresenter.
     */
    fun inject(presenter: ListPresenter)
    fun inject(presenter: HistoryPresenter)
    fun inject(presenter: HistoryDetailsPresenter)
}
