/*
 * onCreate injects the basket, builds the router on the main container, hands the main view to
 * MainPresenter and then picks the first screen. This order is needed because navigate goes
 * through mainView, which must be assigned first. Back presses go to the router first, and the
 * activity handles them only when the router has nothing to go back to.
 */
package com.norneno.presentation.feature.main.activity

import android.os.Bundle
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.presentation.feature.main.presenter.MainPresenter
import com.norneno.presentation.feature.main.view.MainViewImpl
import navigation.NavigationHost
import navigation.Router
import o2.FragmentHost
import q1.AppConfig

/** Shows the app shell and opens the first screen: location until one is saved, else menu or EXTRA_TYPE_ITEM. */
class MainActivity : FragmentHost(), NavigationHost {
    override lateinit var router: Router
    lateinit var basket: Basket
    lateinit var mainView: MainViewImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.getAppComponent().inject(this)
        setContentView(R.layout.activity_main)
        router = Router(findViewById(R.id.main_activity_container))
        mainView = findViewById(R.id.main_view)
        MainPresenter(mainView, basket).attach()
        val requested = intent.getSerializableExtra(EXTRA_TYPE_ITEM) as? MenuTypeItem
        // Without an initialized AppConfig, the location screen wins even over EXTRA_TYPE_ITEM. A
        // missing extra, or one that is not a MenuTypeItem, falls back to MENU.
        navigate(if (!AppConfig.isInitialized()) MenuTypeItem.LOCATION else requested ?: MenuTypeItem.MENU)
    }

    override fun navigate(type: MenuTypeItem) {
        mainView.switchType(type, false, true)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!router.back()) super.onBackPressed()
    }

    companion object {
        const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
    }
}
