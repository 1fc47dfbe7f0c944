/*
 * Tests the location picker: one end-to-end run of MainActivity against a StubServer, and direct
 * checks on LocationsView and LocationListView inflated with the app theme. The fixtures are
 * Estonia with Tallinn and Tartu and Latvia with Riga, combined in one response. Each direct test
 * writes a saved country and city into AppConfig through locationsView before inflating, then
 * asserts on the selection state, on what saveSelection stores and on whether SessionStore's
 * session survives. idle advances the main looper's clock, so posted and delayed work runs.
 */
package com.norneno.presentation.feature.locations

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationModel
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.feature.locations.view.LocationListView
import com.norneno.presentation.feature.locations.view.LocationsView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import leftmenu.MenuAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import stubs.server.StubServer
import testing.waitOnMainLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationsTest {
    private val tallinn = City(1, "Tallinn")
    private val tartu = City(2, "Tartu")
    private val riga = City(3, "Riga")
    private val estonia = Country("EE", "Estonia", listOf(tallinn, tartu))
    private val latvia = Country("LV", "Latvia", listOf(riga))
    /**
     * Countries in this order make the flat list read Estonia, Tallinn, Tartu, Latvia, Riga.
     */
    private val both = LocationsResponse(listOf(estonia, latvia))

    /**
     * idleFor moves the clock forward and runs tasks that fall due in that time; 20 ms lets
     * pending layout and list updates settle.
     */
    private fun idle(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Idles first so the list has rebound after a filter or tap. It reads only the attached
     * children, not every adapter item, and the cast fails if a row is not a TextView.
     */
    private fun RecyclerView.rows(): List<TextView> {
        idle()
        return (0 until childCount).map { getChildAt(it) as TextView }
    }

    private fun RecyclerView.texts() = rows().map { it.text.toString() }

    private fun RecyclerView.tap(text: String) = rows().first { it.text == text }.performClick()

    /**
     * requireViewById throws if the locations screen is not in the activity; the wait then holds
     * until the list has rows.
     */
    private fun MainActivity.waitForList() = requireViewById<RecyclerView>(R.id.locationsRecycler).also { list ->
        waitOnMainLooper { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun firstStartChoosesACityFromTheStandInAndAChangeOfCountryClearsTheSession() {
        // This server exists only for the end-to-end test and is stopped in finally, even when an
        // assertion fails; the direct tests below need no server.
        val server = StubServer().start()
        try {
            AppPreferences.setServerUrl(server.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val list = activity.waitForList()
            // Countries and their cities share one flat list, each country followed by its cities.
            assertEquals(listOf("Estonia", "Tallinn", "Tartu", "Latvia", "Riga"), list.texts())

            val toolbar = activity.requireViewById<View>(R.id.locationsToolbar)
            val icons = activity.requireViewById<ViewGroup>(R.id.toolbarContainer)
            // Tapping the last toolbar icon opens search, and the toolbar hides, as asserted next.
            icons.getChildAt(icons.childCount - 1).performClick()
            assertEquals(View.GONE, toolbar.visibility)
            val search = activity.requireViewById<SearchView>(R.id.locationsSearch)
            search.editView.setText("TAR")
            // "TAR" matches Tartu ignoring case; Estonia stays as its header, and Latvia drops out
            // with no matching city.
            assertEquals(listOf("Estonia", "Tartu"), list.texts())
            val close = search.requireViewById<View>(R.id.search_close)
            close.performClick()
            close.performClick()
            assertEquals(View.VISIBLE, toolbar.visibility)
            assertEquals(View.GONE, search.visibility)
            // Once search is closed, all five rows are back.
            assertEquals(5, list.texts().size)

            // Choosing a city saves it, opens the menu, removes the locations screen and unlocks
            // the drawer.
            list.tap("Tallinn")
            assertEquals("Tallinn", AppConfig.currentCity()?.name)
            val mainView = activity.requireViewById<MainViewImpl>(R.id.main_view)
            assertEquals(MenuTypeItem.MENU, mainView.getCurrentType())
            assertNull(activity.findViewById(R.id.locationsRecycler))
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, mainView.getDrawerLockMode(GravityCompat.START))

            // A session and a district are set now, so the country change below can be shown to
            // clear them.
            SessionStore.setSessionId("session")
            AppConfig.setCurrentDistrict(District(1, "Center"))
            mainView.openDrawer(GravityCompat.START, false)
            val drawer = activity.requireViewById<RecyclerView>(R.id.recycler_view_left_drawer)
            // Finds the Location item's position in the drawer adapter and scrolls there, so the
            // idle binds its holder before the click.
            val location = (drawer.adapter as MenuAdapter).menuItems().indexOfFirst { it.type == MenuTypeItem.LOCATION }
            drawer.scrollToPosition(location)
            idle()
            drawer.findViewHolderForAdapterPosition(location)!!.itemView.performClick()
            // 450 ms of idle lets the drawer close and the locations screen come up before
            // waitForList.
            idle(450)
            // Riga is in Latvia, so the zone goes from EE to LV; that clears the session and the
            // district, and the app returns to the menu.
            activity.waitForList().tap("Riga")
            assertEquals("LV", AppConfig.zone)
            assertNull(SessionStore.getSessionId())
            assertNull(AppConfig.currentDistrict())
            assertEquals(MenuTypeItem.MENU, mainView.getCurrentType())
        } finally {
            server.stop()
        }
    }

    /**
     * Theming the application context with AppTheme lets inflated views resolve the theme
     * attributes their layouts use.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Saves the location before inflating, so the view sees that saved state; the parent is null,
     * so the view is not attached anywhere.
     */
    private fun locationsView(country: Country? = null, city: City? = null): LocationsView {
        AppConfig.saveLocation(country, city)
        return LayoutInflater.from(context).inflate(R.layout.screen_locations, null) as LocationsView
    }

    @Test
    fun selectionFollowsTheAnswerAndTheStateReportsCountryBeforeCity() {
        // The saved Estonia/Tallinn matches the shown selection, so nothing has changed.
        val saved = locationsView(estonia, tallinn).apply { showLocations(both) }
        assertFalse(saved.hasSelectionChanged())
        assertEquals(LocationViewState.CHANGED_NOTHING, saved.getLocationsViewState())
        // Tartu is in the same country, so only the city changes.
        saved.selectCity(tartu)
        assertTrue(saved.hasSelectionChanged())
        assertEquals(LocationViewState.CHANGED_CITY, saved.getLocationsViewState())
        // Riga changes both country and city, and the state reports the country change through
        // CHANGED_COUNTY.
        saved.selectCity(riga)
        assertEquals(LocationViewState.CHANGED_COUNTY, saved.getLocationsViewState())

        // The saved city is no longer offered: the city is dropped, the country kept by its zone.
        val gone = locationsView(estonia, tallinn).apply { showLocations(LocationsResponse(listOf(Country("EE", "Eesti", listOf(tartu))))) }
        gone.saveSelection()
        assertEquals("Eesti", AppConfig.savedCountry?.name)
        assertNull(AppConfig.savedCity)

        // With nothing saved, any selection yields FIRST_START rather than a change of city or
        // country.
        val first = locationsView().apply { showLocations(both) }
        first.selectCity(riga)
        assertTrue(first.hasSelectionChanged())
        assertEquals(LocationViewState.FIRST_START, first.getLocationsViewState())
    }

    @Test
    fun savingClearsTheSessionOnlyWhenTheZoneDiffers() {
        SessionStore.setSessionId("session")
        // Tartu shares the saved zone EE, so saving keeps the session and stores the new city.
        locationsView(estonia, tallinn).apply { showLocations(both); selectCity(tartu); saveSelection() }
        assertEquals("session", SessionStore.getSessionId())
        assertEquals(tartu, AppConfig.savedCity)

        // The saved zone is not in the answer: nothing is selected, so the session and the location go.
        AppConfig.setCurrentDistrict(District(1, "Center"))
        // The answer holds only LV while the saved zone is EE. Nothing is selected, and saving
        // clears the session, the district and the location, leaving AppConfig uninitialized.
        locationsView(estonia, tartu).apply { showLocations(LocationsResponse(listOf(latvia))); saveSelection() }
        assertNull(SessionStore.getSessionId())
        assertNull(AppConfig.currentDistrict())
        assertFalse(AppConfig.isInitialized())
    }

    @Test
    fun onlyOneCityInOneCountryIsChosenByItself() {
        val chosen = mutableListOf<City>()
        // The listener is set before autoSelectSingleCity, so a delayed pick lands in chosen.
        fun autoSelect(response: LocationsResponse) = locationsView().apply {
            setOnCityListener { chosen += it }
            autoSelectSingleCity(response)
        }
        autoSelect(LocationsResponse(listOf(latvia)))
        // The pick is posted with a delay: nothing at 299 ms, and Riga after one more millisecond.
        idle(299)
        assertEquals(emptyList<City>(), chosen)
        idle(1)
        assertEquals(listOf(riga), chosen)

        // Two cities, two countries, or a country with no cities give no automatic pick, even
        // after a full 300 ms; chosen still holds only the earlier Riga.
        autoSelect(LocationsResponse(listOf(estonia)))
        autoSelect(both)
        autoSelect(LocationsResponse(listOf(Country("LT", "Lithuania", emptyList()))))
        idle(300)
        assertEquals(listOf(riga), chosen)
    }

    @Test
    fun locationListFiltersTheFullListIgnoringCase() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_location_list, null) as LocationListView
        val list = view.requireViewById<RecyclerView>(R.id.locationListRecycler)
        val search = view.requireViewById<SearchView>(R.id.locationListSearch)
        val names = mutableListOf(LocationModel("Tallinn"), LocationModel("Tartu"), LocationModel("Riga"))
        view.setLocations(names)
        // The caller's list is cleared after setLocations, yet every filter below still finds the
        // names, so the view filters its own copy.
        names.clear()
        view.bindSearch()
        val chosen = mutableListOf<String>()
        view.setSelectListener { chosen += it }
        fun shown(query: String): List<String> {
            search.setQuery(query)
            // Measuring and laying out at an exact 800x800 px after each query makes the
            // RecyclerView create rows for the filtered items before they are read.
            val exactly = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
            view.measure(exactly, exactly)
            view.layout(0, 0, 800, 800)
            return list.texts()
        }
        // "tA" matches Tallinn and Tartu ignoring case, "RI" matches Riga, and an empty query
        // restores all three in their original order.
        assertEquals(listOf("Tallinn", "Tartu"), shown("tA"))
        assertEquals(listOf("Riga"), shown("RI"))
        assertEquals(listOf("Tallinn", "Tartu", "Riga"), shown(""))
        list.tap("Riga")
        // The select listener receives the tapped row's name.
        assertEquals(listOf("Riga"), chosen)
    }
}
