/*
 * Turns an AppModule into the AppComponent. The Builder takes the module, build wraps it in a
 * private Component, and each inject overload copies objects from the module into the target's
 * fields. Most targets get the module's controller, and the basket goes to the activity, the menu,
 * basket, checkout and history details presenters. The two services for App are created lazily,
 * once per component.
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
import module.AppModule
import checkout.OrderManager
import com.norneno.presentation.feature.basket.presenter.BasketPresenter
import com.norneno.presentation.feature.personalinfo.presenter.CheckoutPresenter
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView

/** Builds the app's component by hand from its module. */
object AppComponentBuilder {
    /**
     * Each call returns a new Builder, so no settings carry over between builds.
     */
    fun builder() = Builder()

    class Builder {
        private var module: AppModule? = null

        // apply returns the builder, so calls chain as builder().appModule(m).build(); a second
        // call replaces the module.
        fun appModule(module: AppModule) = apply { this.module = module }

        // Throws IllegalStateException with "AppModule not set" when appModule was never called.
        fun build(): AppComponent = Component(checkNotNull(module) { "AppModule not set" })
    }

    private class Component(private val module: AppModule) : AppComponent {
        /**
         * lazy runs the module's factory only on first use, so later inject(App) calls get the
         * same instance.
         */
        private val updateDataService by lazy { module.updateDataService() }
        private val changeVersionManager by lazy { module.changeVersionManager() }

        override fun inject(app: App) {
            app.updateDataService = updateDataService
            app.changeVersionManager = changeVersionManager
        }

        override fun inject(activity: MainActivity) {
            activity.basket = module.basket
        }

        override fun inject(widget: TimeOrderAppWidget) {
            widget.norneNoController = module.norneNoController
        }

        override fun inject(presenter: MenuPresenter) {
            presenter.basket = module.basket
            presenter.norneNoController = module.norneNoController
            presenter.favoriteRepository = module.favoriteRepository
        }

        override fun inject(presenter: LocationsPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: BasketPresenter) {
            presenter.basket = module.basket
            presenter.norneNoController = module.norneNoController
        }

        /**
         * Only the basket is set here; orders go out through the view's orderManager, which
         * inject(ProcessOrderView) sets.
         */
        override fun inject(presenter: CheckoutPresenter) {
            presenter.basket = module.basket
        }

        override fun inject(view: ProcessOrderView) {
            view.norneNoController = module.norneNoController
            // Each view injection builds a new OrderManager over the module's controller and
            // basket, so two views never share one.
            view.orderManager = OrderManager(module.norneNoController, module.basket)
        }

        override fun inject(presenter: ListPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: HistoryPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: HistoryDetailsPresenter) {
            presenter.norneNoController = module.norneNoController
            presenter.basket = module.basket
        }

        override fun inject(presenter: AboutPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: AboutAppPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: AddressDetailsPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: SearchLocationPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: LoginPresenter) {
            presenter.norneNoController = module.norneNoController
        }

        override fun inject(presenter: AuthPresenter) {
            presenter.norneNoController = module.norneNoController
        }
    }
}
