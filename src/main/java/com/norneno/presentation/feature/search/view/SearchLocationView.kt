/*
 * Lets the user search for an address. Typed queries go out through onTextChangedListener, and the
 * caller passes matches back through showResults. showResults fills the LocationAdapter in the
 * recycler and sets the notice button's visibility and title. A picked address is forwarded to
 * onAddressSelectedListener. setupListeners must be called to wire the query and close callbacks.
 * Because those lambdas read the listener fields when they fire, listeners set afterwards still
 * take effect.
 */
package com.norneno.presentation.feature.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.geolocation.GeoAddress
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.ShadowNotifyButton
import g1.KeyboardHelper
import utils.ResourceUtils
import m2.ViewUtils
import y5.LocationAdapter

class SearchLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val searchNotify by ViewUtils.findLazy<ShadowNotifyButton>(this, R.id.searchNotify)

    private val searchLocationRecycler by ViewUtils.findLazy<RecyclerView>(this, R.id.searchLocationListRecycler)

    private val searchView by ViewUtils.findLazy<SearchView>(this, R.id.searchLocationListSearch)

    private var onTextChangedListener: ((String) -> Unit)? = null
    private var onAddressSelectedListener: ((GeoAddress) -> Unit)? = null

    /**
     * Cleared on each reset. showResults hands the adapter searchResult itself, not this list.
     */
    private val addresses = mutableListOf<GeoAddress>()

    /**
     * The lambda reads onAddressSelectedListener at tap time, so a listener set after creation is
     * still used.
     */
    private val locationAdapter by lazy { LocationAdapter { address -> onAddressSelectedListener?.invoke(address) } }

    override fun onFinishInflate() {
        super.onFinishInflate()
        searchLocationRecycler.layoutManager = LinearLayoutManager(context)
        searchView.setHintText(ResourceUtils.getString(R.string.search_location_tap_address))
    }

    /**
     * Returns to the prompt state: empty list and adapter, with the notice visible and showing the
     * tap-address title.
     */
    private fun resetResults() {
        addresses.clear()
        locationAdapter.setItems(addresses)
        setShadowButtonVisibility(true)
        searchNotify.setTitle(ResourceUtils.getString(R.string.search_tap_address))
    }

    private fun setShadowButtonVisibility(visible: Boolean) {
        searchNotify.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun reset() {
    }

    fun showResults(query: String, searchResult: List<GeoAddress>) {
        resetResults()
        addresses.addAll(searchResult)
        // Three cases. An empty result with a typed query shows the not-found title. Any matches
        // hide the notice. An empty result with an empty query keeps the prompt left by
        // resetResults.
        if (searchResult.isEmpty() && query.isNotEmpty()) {
            setShadowButtonVisibility(true)
            searchNotify.setTitle(R.string.search_not_found_address)
        } else if (searchResult.isNotEmpty()) {
            setShadowButtonVisibility(false)
        }
        // The only place the adapter is attached to the recycler, so nothing is listed before the
        // first showResults.
        searchLocationRecycler.adapter = locationAdapter
        locationAdapter.setItems(searchResult)
    }

    fun setExpandListener(expandListener: (Boolean) -> Unit) {
        // Replaces any earlier expand callback. Both expanding and collapsing clear the results
        // before isExpanded is passed on.
        searchView.onExpandedChanged = { isExpanded ->
            resetResults()
            locationAdapter.setItems(addresses)
            expandListener(isExpanded)
        }
    }

    fun showSearch(isShow: Boolean) {
        if (isShow) {
            // The keyboard is requested only when opening.
            KeyboardHelper.showKeyboard()
        }
        searchView.setExpanded(isShow)
    }

    fun setupListeners() {
        // Every query is forwarded as-is, including an empty one; filtering is left to the
        // listener.
        searchView.onQueryRxTextChanged = { query ->
            onTextChangedListener?.invoke(query)
        }

        searchView.onCloseClick = {
            resetResults()
        }
    }

    fun setOnAddressSelectedListener(selectListener: (GeoAddress) -> Unit) {
        onAddressSelectedListener = selectListener
    }

    fun setOnTextChangedListener(onTextListener: (String) -> Unit) {
        onTextChangedListener = onTextListener
    }
}
