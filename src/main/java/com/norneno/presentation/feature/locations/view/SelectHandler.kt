/*
 * Forwards a selected location string to the list view's current selectListener, if one is set.
 */
package com.norneno.presentation.feature.locations.view

internal class SelectHandler(private val view: LocationListView) : (String) -> Unit {
    override fun invoke(location: String) {
        view.selectListener
            ?.invoke(location)
    }
}
