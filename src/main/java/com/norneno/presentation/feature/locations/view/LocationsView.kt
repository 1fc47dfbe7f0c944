/*
 * A RelativeLayout screen that lets the user pick a country and city from a locations response,
 * narrow the list with a search field and persist the choice. The in-memory selection starts from
 * the values saved in AppConfig. showLocations keeps the response, reconciles the selection
 * against it and rebuilds the adapter, whose city taps go to the city listener. saveSelection
 * writes the selection back to AppConfig, clearing session data first when the zone differs.
 * getLocationsViewState compares saved and selected values to report what changed.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.crashlytics.CrashlyticsManager
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import g1.KeyboardHelper
import toolbarviews.ToolbarSearchAction
import l6.RecyclerItemAnimator
import m2.ThemeColors
import m2.ViewUtils
import q1.AppConfig
import q1.SessionStore
import r1.AppDataCleaner
import s4.CountriesAdapter
import views.ProgressView2

class LocationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ProgressView2 {

    private val errorView: View by ViewUtils.bindView(this, R.id.locationsError)
    private val toolbarView: FSToolbar by ViewUtils.bindView(this, R.id.locationsToolbar)
    private val recyclerView: RecyclerView by ViewUtils.bindView(this, R.id.locationsRecycler)
    private val searchView: SearchView by ViewUtils.bindView(this, R.id.locationsSearch)
    private val progressView: ProgressView2 by ViewUtils.bindView(this, R.id.locationsProgress)
    private val refreshView: SwipeRefreshLayout by ViewUtils.bindView(this, R.id.locationsRefresh)

    private var response: LocationsResponse? = null
    private var countriesAdapter: CountriesAdapter? = null
    private var cityListener: ((City) -> Unit)? = null
    private var queryListener: ((String) -> Unit)? = null

    private var savedCountry = AppConfig.savedCountry
    private var savedCity = AppConfig.savedCity
    private var selectedCity: City? = null
    private var selectedCountry: Country? = null
    /**
     * FIRST_START is chosen when either saved value is null, and updateViewState never leaves that
     * state, so it lasts for the life of this view.
     */
    private var viewState = if (savedCountry != null && savedCity != null) {
        LocationViewState.CHANGED_NOTHING
    } else LocationViewState.FIRST_START

    init {
        if (savedCountry != null) selectedCountry = savedCountry
        if (savedCity != null) selectedCity = savedCity
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        refreshView.setColorSchemeColors(ThemeColors.primary(context))
        setupToolbar()
    }

    private fun setupToolbar() {
        val searchAction = ToolbarSearchAction()
        searchAction.setIcon(R.drawable.ic_action_search)
        searchAction.setOnClick { expandSearchView() }
        toolbarView.addIcon(searchAction)
        // Before showLocations runs, both response and countriesAdapter are null, so typing in the
        // search field has no effect.
        searchView.onQueryTextChanged = { search ->
            countriesAdapter?.filter(response?.countries, search)
        }
        // Both expanding and collapsing reset the adapter to the full country list, and the
        // toolbar stays hidden while the search field is open.
        searchView.onExpandedChanged = { expanded ->
            countriesAdapter?.update(response?.countries)
            if (expanded) ViewUtils.hide(toolbarView) else ViewUtils.show(toolbarView)
        }
    }

    private fun expandSearchView() {
        KeyboardHelper.hide()
        searchView.setExpanded(true)
    }

    /**
     * Обновляет список городов, меняет выбранный регион если он больше не актуален
     */
    private fun updateSelection(locationsResponse: LocationsResponse) {
        val countries = locationsResponse.countries
        // The country is matched by zone rather than by identity. If its zone is gone from the new
        // list, or nothing was selected, both country and city become null.
        val country = countries?.find { it.zone == selectedCountry?.zone }
        // Every response also replaces the country list stored in AppConfig, before the selection
        // is updated.
        AppConfig.countries = countries
        selectedCountry = country
        selectedCity = country?.cityList?.find { city -> city.id == selectedCity?.id }
    }

    private fun updateViewState() {
        if (viewState == LocationViewState.FIRST_START) return
        viewState = when {
            // A country change takes precedence over a city change. For example, if both differ,
            // the state is CHANGED_COUNTY. Both comparisons use equals.
            savedCountry != selectedCountry -> LocationViewState.CHANGED_COUNTY
            savedCity != selectedCity -> LocationViewState.CHANGED_CITY
            else -> LocationViewState.CHANGED_NOTHING
        }
    }

    private fun resetState() {
        // Only a NullPointerException from the clearing calls is caught and logged; any other
        // exception propagates to the caller.
        try {
            SessionStore.clear()
            AppDataCleaner.clean()
        } catch (e: NullPointerException) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    private fun validateZone(country: Country?) {
        val savedZone = AppConfig.zone
        val selectedZone = country?.zone
        // A null country gives a null zone, so session data is cleared unless AppConfig.zone is
        // also null.
        if (selectedZone != savedZone) {
            resetState()
        }
    }

    private fun notifyCitySelected(city: City) {
        cityListener?.invoke(city)
    }

    fun showLocations(locationsResponse: LocationsResponse) {
        response = locationsResponse
        updateSelection(locationsResponse)
        // A new adapter is created on every call, and the search callbacks read the field, so they
        // follow the latest adapter.
        countriesAdapter = CountriesAdapter(context) { city -> notifyCitySelected(city) }.apply {
            update(locationsResponse.countries)
        }
        with(recyclerView) {
            adapter = countriesAdapter
            layoutManager = LinearLayoutManager(this@LocationsView.context)
            smoothScrollToPosition(0)
            itemAnimator = RecyclerItemAnimator()
        }
    }

    /**
     * This counts the views currently attached to the RecyclerView, not the items in the adapter.
     */
    fun hasItems(): Boolean = recyclerView.childCount != 0

    fun hasSavedSelection(): Boolean = savedCountry != null && savedCity != null
    /*
     проверяет необходимость сохранения нового выбора
     в случае, если выбранные значения изменились, то функция возвращает true
     */
    fun hasSelectionChanged(): Boolean = savedCountry != selectedCountry || savedCity != selectedCity

    fun saveSelection() {
        // The zone check and any reset happen before the new selection is written. The
        // savedCountry and savedCity fields are not updated here, so later comparisons still use
        // the values read when the view was created.
        validateZone(selectedCountry)
        AppConfig.savedCountry = selectedCountry
        AppConfig.savedCity = selectedCity
        AppConfig.selectedCountry = null
        AppConfig.selectedCity = null
    }

    fun showError() {
        ViewUtils.show(errorView)
        ViewUtils.hide(recyclerView)
    }

    override fun showLoading() {
        // While a swipe refresh is already spinning, the separate progress indicator is not shown.
        if (!refreshView.isRefreshing) progressView.showLoading()
    }

    override fun hideLoading() {
        if (refreshView.isRefreshing) refreshView.isRefreshing = false
        progressView.hideLoading()
    }

    fun showContent() {
        ViewUtils.hide(errorView)
        ViewUtils.show(recyclerView)
    }

    fun autoSelectSingleCity(locationResult: LocationsResponse) {
        val countries = locationResult.countries ?: return
        val country = countries.firstOrNull() ?: return
        val cityList = country.cityList
        // Auto-selection happens only when there is exactly one country with exactly one city. The
        // listener is then called on the main looper after 300 ms.
        if (countries.size == 1 && cityList != null && cityList.size == 1) {
            Handler(Looper.getMainLooper()).postDelayed({
                notifyCitySelected(cityList.first())
            }, 300)
        }
    }

    fun selectCity(city: City) {
        // Every country is scanned and cities are matched with equals, so the last match wins. If
        // nothing matches, the selection is left unchanged.
        response?.countries?.forEach {
            it.cityList?.find { item -> item == city }
                ?.let { found ->
                    selectedCountry = it
                    selectedCity = found
                }
        }
    }

    fun setOnQueryListener(listener: (String) -> Unit) {
        queryListener = listener
    }

    fun setOnCityListener(listener: (City) -> Unit) {
        cityListener = listener
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        refreshView.setOnRefreshListener { listener.invoke() }
    }

    fun getLocationsViewState(): LocationViewState {
        // The state is recomputed from the current selection on each call before it is returned.
        updateViewState()
        return viewState
    }
}
