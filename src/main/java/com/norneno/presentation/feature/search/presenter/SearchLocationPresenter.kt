package com.norneno.presentation.feature.search.presenter

import a2.NorneNoController
import com.crashlytics.CrashlyticsManager
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.geolocation.GeoAddress
import com.norneno.data.ws.request.AddressSearchRequest
import com.norneno.data.ws.response.AddressSearchResponse
import com.norneno.domain.App
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.search.view.SearchLocationView
import navigation.Screens
import x1.CallbackBuilder

/**
 * The address search: what is typed is searched on the server; a found address opens the address
 * form filled with it, and the address saved there goes to [onSaved]. Closing the search closes
 * the screen.
 */
class SearchLocationPresenter(
    private val view: SearchLocationView,
    private val host: MainActivity,
    private val onSaved: (Address) -> Unit,
) {
    /**
     * This is set by inject in attach, and search must not run before that.
     */
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setupListeners()
        view.setOnTextChangedListener(::search)
        view.setOnAddressSelectedListener(::open)
        // Collapsing the search view leaves the screen.
        view.setExpandListener { expanded -> if (!expanded) host.router.back() }
        view.showSearch(true)
    }

    private fun search(query: String) {
        // Each text change sends its own request. A failed one is only logged, and the results
        // already shown stay.
        norneNoController.execute(AddressSearchRequest(query), CallbackBuilder<AddressSearchResponse>().apply {
            onSuccess { view.showResults(query, it.addresses.orEmpty()) }
            onError { CrashlyticsManager.logThrowable(it) }
        })
    }

    private fun open(found: GeoAddress) {
        // Only street, house and coordinates go into the form. The other fields keep Address's
        // defaults.
        val address = Address(street = found.street, house = found.house, latitude = found.latitude, longitude = found.longitude)
        host.router.open(Screens.addressDetailsScreen(address) {
            // One back step is taken before onSaved gets the saved address.
            host.router.back()
            onSaved(it)
        }, false)
    }
}
