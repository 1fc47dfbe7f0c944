/*
 * A searchable list of pickup addresses with a search action in the toolbar and a button leading
 * to the map. Callers hand the full list to filterAddresses, which stores it and puts the matching
 * subset into the adapter. Later query changes filter that stored list again. Expanding or
 * collapsing the search resets it to the unfiltered list and swaps the toolbar with the search
 * field. Clicking an item reports the address through selectAddressListener.
 */
package com.norneno.presentation.feature.pickup.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.PickupAddress
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.toolbar.FSToolbar

import g1.KeyboardHelper
import toolbarviews.ToolbarSearchAction

import m2.bindView
import m2.getNavigator
import m2.gone
import m2.visible

import adapters.PickupAddressAdapter

import java.util.Locale

class PickupAddressPersonalView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Created on first access, which is the adapter assignment in init.
    private val listAdapter: PickupAddressAdapter by lazy { PickupAddressAdapter() }

    private val searchView by bindView<SearchView>(R.id.pickupAddressesSearch)
    private val pickupAddressesToolbar by bindView<FSToolbar>(R.id.pickupAddressesToolbar)
    private val toMapButton by bindView<PrimaryButtonView>(R.id.goToMap)
    private val pickupAddressesList by bindView<RecyclerView>(R.id.pickupAddressesList)
    // The full, unfiltered list. It stays null until filterAddresses is first called, and search
    // events before that are ignored.
    private var pickupAddresses: List<PickupAddress>? = null

    var selectAddressListener: ((address: PickupAddress) -> Unit)? = null

    init {
        inflate(context, R.layout.custom_dialog_pickup_addresses, this)

        pickupAddressesList.adapter = listAdapter
        pickupAddressesList.layoutManager = LinearLayoutManager(context)

        pickupAddressesToolbar.navigationClickListener = { getNavigator().back() }
        pickupAddressesToolbar.addIcon(
            ToolbarSearchAction().apply {
                setIcon(R.drawable.ic_action_search)
                // The search icon opens the keyboard and expands the search field.
                setOnClick { setSearchVisible(true) }
            }
        )

        // Each query filters the full stored list, not the last filtered result, so deleting
        // characters widens the results again.
        searchView.onQueryTextChanged = changed@{ filterAddresses(pickupAddresses ?: return@changed, it) }

        // The toolbar is hidden while the search is expanded
        searchView.onExpandedChanged = { isExpanded ->
            pickupAddresses?.let { filterAddresses(it) }
            if (isExpanded) {
                pickupAddressesToolbar.gone()
            } else {
                pickupAddressesToolbar.visible()
            }
        }
    }

    fun setOnButtonClickListener(listener: View.OnClickListener) {
        toMapButton.setOnClickListener(listener)
    }

    private fun showAddresses(pickupAddresses: List<PickupAddress>) {
        // The listener is set again on every update and looks up selectAddressListener at click
        // time.
        listAdapter.setItemClickListener {
            selectAddressListener?.invoke(it)
        }
        listAdapter.setItems(pickupAddresses)
    }

    private fun setSearchVisible(search: Boolean) {
        if (search) {
            // The keyboard is only shown when the search opens; closing it does not hide the
            // keyboard here.
            KeyboardHelper.show()
        }
        searchView.setExpanded(search)
    }

    // Keeps the full list and shows the addresses whose name contains the filter, ignoring case
    fun filterAddresses(pickupAddresses: List<PickupAddress>, filter: String = "") {
        // Whatever list is passed replaces the stored one, even when a filter is given.
        this.pickupAddresses = pickupAddresses
        val filteredAddresses = pickupAddresses.filter {
            // Both sides are lower-cased with Locale.US, so the result does not depend on the
            // device's locale rules. For example, the filter "Len" becomes "len" and matches
            // "Lenina 5". The default empty filter matches every address.
            it.name.lowercase(Locale.US).contains(filter.lowercase(Locale.US))
        }
        showAddresses(filteredAddresses)
    }
}
