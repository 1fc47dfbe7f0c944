package com.norneno.presentation.feature.locations.presenter

import a2.NorneNoController
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.request.LocationsRequest
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.App
import com.norneno.presentation.feature.locations.view.LocationsView
import com.norneno.presentation.feature.main.activity.MainActivity
import x1.CallbackBuilder

/**
 * Feeds the location screen: the countries and cities from the server (again on pull to refresh),
 * an error when that fails. A chosen city is saved and the menu opens.
 */
class LocationsPresenter(private val view: LocationsView, private val host: MainActivity) {
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setOnCityListener(::onCity)
        // Pull to refresh repeats the whole load, loading indicator included.
        view.setOnRefreshListener(::load)
        load()
    }

    private fun load() {
        view.showLoading()
        norneNoController.execute(LocationsRequest(), CallbackBuilder<LocationsResponse>().apply {
            onSuccess {
                view.hideLoading()
                view.showContent()
                view.showLocations(it)
                // Auto-selection runs only when nothing was saved, so a saved choice is never
                // replaced.
                if (!view.hasSavedSelection()) view.autoSelectSingleCity(it)
            }
            onError {
                view.hideLoading()
                view.showError()
            }
        })
    }

    private fun onCity(city: City) {
        view.selectCity(city)
        // Read before the save, so it reflects the state before this choice.
        val firstStart = view.getLocationsViewState() == LocationViewState.FIRST_START
        // Only a changed choice is saved. Picking the same city again still opens the menu.
        if (view.hasSelectionChanged()) view.saveSelection()
        // The drawer and the bottom bar stay blocked until a location is saved.
        if (firstStart) host.mainView.setupBottomMenu()
        host.navigate(MenuTypeItem.MENU)
    }
}
