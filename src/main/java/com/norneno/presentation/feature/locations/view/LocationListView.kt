/*
 * Shows a list of locations with a search field that filters them by name. setLocations stores a
 * full copy and a filtered copy and attaches the adapter. filterLocations rebuilds the filtered
 * copy from the full list and hands it to the adapter. Filtering works only after bindSearch has
 * been called. A row selection goes from the adapter through SelectHandler to selectListener.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.locations.LocationModel
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.SearchView
import g1.KeyboardHelper
import m2.router
import m2.view
import s4.LocationAdapter
import u2.ScreenFactory

class LocationListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
    ) : RelativeLayout(context, attrs, defStyle) {

    private val recyclerView by view<RecyclerView>(R.id.locationListRecycler)
    private val searchView by view<SearchView>(R.id.locationListSearch)
    private val goToMapButton by view<PrimaryButtonView>(R.id.goToMap)

    private var locations = mutableListOf<LocationModel>()
    private val filteredLocations = mutableListOf<LocationModel>()
    internal var selectListener: ((String) -> Unit)? = null

    /**
     * Created on first use; SelectHandler reads selectListener at selection time, so the listener
     * can be set before or after this.
     */
    private val adapter: LocationAdapter by lazy { LocationAdapter(SelectHandler(this)) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    fun bindSearch() {
        searchView.onQueryTextChanged = {
            query -> filterLocations(query)
        }
    }

    fun setExpandListener(expandListener: (Boolean) -> Unit) {
        searchView.onExpandedChanged = ExpandedChangeHandler(expandListener)
    }

    fun setSearchShown(show: Boolean) {
        // The keyboard is hidden only when expanding; collapsing leaves it as it is.
        if(show) KeyboardHelper.hide()
        searchView.setExpanded(show)
    }

    fun setGoToMapVisible(state: Boolean) {
        goToMapButton.visibility = if(state) VISIBLE else GONE

        // When hidden, the button keeps any click listener set earlier; the navigation opens the
        // screen in select mode.
        if(state)
            goToMapButton.setOnClickListener { _ ->
                router().navigate(ScreenFactory.create(select = true), false)
            }
    }

    fun setSelectListener(selectListener: (String) -> Unit) {
        this.selectListener = selectListener
    }

    fun setLocations(items: List<LocationModel>) {
        locations.clear()
        locations.addAll(items)
        filteredLocations.clear()
        filteredLocations.addAll(items)
        adapter.setItems(items)
        // The adapter is reattached on every call, not only the first.
        recyclerView.adapter = adapter
    }

    private fun filterLocations(query: String) {
        filteredLocations.clear()
        // An empty query restores the full list; otherwise matching ignores case, so "sus" keeps
        // "Sushi Bar" and drops "Pizza".
        if (query.isEmpty()) {
            filteredLocations.addAll(locations)
        } else {
            filteredLocations.addAll(locations.filter {
                it.name.contains(query, ignoreCase = true)
            })
        }
        adapter.setItems(filteredLocations)
    }

}
