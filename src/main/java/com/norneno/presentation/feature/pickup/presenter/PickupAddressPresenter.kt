package com.norneno.presentation.feature.pickup.presenter

import com.norneno.data.dto.PickupAddress
import com.norneno.presentation.feature.pickup.view.PickupAddressPersonalView
import m2.router
import navigation.Screens
import q1.AppConfig

/**
 * The pickup points of the current city, searchable, and on the map. A point picked in the list or
 * on the map closes these screens and goes to [onSelected].
 */
class PickupAddressPresenter(private val view: PickupAddressPersonalView, private val onSelected: (PickupAddress) -> Unit) {
    fun attach() {
        // With no current city the list is empty rather than failing.
        view.filterAddresses(AppConfig.currentCity()?.pickupAddresses.orEmpty())
        view.selectAddressListener = ::select
        view.setOnButtonClickListener {
            // A point picked on the map closes the map, then select closes the list, so both
            // screens are gone before onSelected runs.
            view.router().open(Screens.pickupMapScreen {
                view.router().back()
                select(it)
            }, false)
        }
    }

    private fun select(address: PickupAddress) {
        view.router().back()
        onSelected(address)
    }
}
