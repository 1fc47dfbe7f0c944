/*
 * Passes each expanded-state change from the search view unchanged to the wrapped callback.
 */
package com.norneno.presentation.feature.locations.view

internal class ExpandedChangeHandler(private val listener: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        listener(expanded)
    }
}
