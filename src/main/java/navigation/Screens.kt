package navigation

import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.feature.locations.presenter.LocationsPresenter
import com.norneno.presentation.feature.locations.view.LocationsView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.presenter.MenuPresenter
import menu.MenuView

/** The screens the menus open. Until a screen's own view lands it is a toolbar with its title. */
object Screens {
    fun menuScreen() = Screen { container ->
        LayoutInflater.from(container.context).inflate(R.layout.screen_menu, container, false).also {
            MenuPresenter(it as MenuView, container.context as FragmentActivity).attach()
        }
    }

    fun profileScreen() = plainScreen(R.string.side_profile)
    fun authScreen() = plainScreen(R.string.screen_auth)
    fun locationScreen() = Screen { container ->
        LayoutInflater.from(container.context).inflate(R.layout.screen_locations, container, false).also {
            LocationsPresenter(it as LocationsView, container.context as MainActivity).attach()
        }
    }

    fun basketScreen() = plainScreen(R.string.side_basket)
    fun orderHistoryScreen() = plainScreen(R.string.side_order_history)
    fun saleScreen() = plainScreen(R.string.side_sale)
    fun reviewsScreen() = plainScreen(R.string.side_reviews)
    fun chatScreen() = plainScreen(R.string.side_chat)
    fun aboutScreen() = plainScreen(R.string.side_about)
    fun additionalScreen() = plainScreen(R.string.side_additional)
    fun vacanciesScreen() = plainScreen(R.string.side_vacancies)
    fun aboutAppScreen() = plainScreen(R.string.side_about_app)
    fun notificationsScreen() = plainScreen(R.string.side_notification)
    fun developerSettingsScreen() = plainScreen(R.string.side_developer_settings)
    fun mapScreen() = plainScreen(R.string.screen_map)

    private fun plainScreen(@StringRes title: Int) = Screen { container ->
        LayoutInflater.from(container.context).inflate(R.layout.screen_plain, container, false).apply {
            findViewById<Toolbar>(R.id.plain_screen_toolbar).setTitle(title)
        }
    }
}
