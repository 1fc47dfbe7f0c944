/*
 * Tests address and pickup-point flows against a StubServer in two ways: the whole app path from
 * choosing a city through the menu, basket and order form, and single views inflated alone in a
 * themed context. Flow tests call start(), which builds MainActivity, picks a city and waits for
 * the menu; they then move on with router.open or with taps, calling idle() after each step that
 * posts work to the main looper. The View helpers walk the tree depth-first, so texts and lookups
 * follow layout order, while rows() binds each adapter item into a new holder instead of reading
 * laid-out children. After each test the server stops and the default locale is put back.
 */
package com.norneno.presentation.feature.address

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.geolocation.GeoCoordinates
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.feature.address.view.AddressDetailsView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.maps.GeoLocationView
import com.norneno.presentation.feature.menu.view.MenuViewImpl
import com.norneno.presentation.feature.pickup.view.PickupAddressPersonalView
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.search.view.SearchLocationView
import input.InputViewType
import k6.DimensionUtils
import navigation.Screen
import navigation.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import q1.AppPreferences
import stubs.server.StubServer
import testing.waitOnMainLooper
import wb.MapViewImpl
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddressesTest {
    /**
     * A new test instance, and so a new server, is made for every test.
     */
    private val server = StubServer().start()
    private lateinit var activity: MainActivity
    /**
     * The theme wrapper lets views inflated outside an activity resolve AppTheme attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    /**
     * Read when the instance is built, before any test body can change it.
     */
    private val locale = Locale.getDefault()

    @After
    fun stop() {
        server.stop()
        // Puts back the locale that the filter test replaces; without this, later tests in the
        // same JVM would run under Turkish.
        Locale.setDefault(locale)
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
    private fun View.texts() = all().filter { it is TextView && it.isShown && it.text.isNotBlank() }.map { (it as TextView).text.toString() }
    /**
     * Only shown views match, so a hidden label with the same text is skipped.
     */
    private fun View.find(text: String) = all().first { it is TextView && it.isShown && it.text.toString() == text }
    /**
     * The cast lets callers use TextInputView members such as setValue and getTextValue.
     */
    private fun View.row(title: String) = generateSequence(find(title)) { it.parent as? View }.first { it is TextInputView } as TextInputView
    /**
     * A getter, so each read follows navigation to whatever screen is in the container at that
     * moment.
     */
    private val screen: View get() = activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0)

    /** The list's rows as its adapter makes them, [RecyclerView.ViewHolder] by position. */
    @Suppress("UNCHECKED_CAST")
    private fun View.rows(id: Int): List<TextView> = findViewById<RecyclerView>(id).let { list ->
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
        (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).apply { adapter.bindViewHolder(this, it) }.itemView as TextView }
    }

    /**
     * Clicks the position in the latest dialog's list whose item equals the text; first throws if
     * no item matches.
     */
    private fun pick(item: String) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { list ->
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == item }, 0)
        idle()
    }

    /** First start: Tallinn picked from the stand-in's cities, then its menu loaded. */
    private fun start() {
        // No location is saved first, so the app opens on its city list.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cities = activity.findViewById<RecyclerView>(R.id.locationsRecycler)
        // Cities arrive from the server; the list is empty until they do.
        waitOnMainLooper { (cities.adapter?.itemCount ?: 0) > 0 }
        cities.find("Tallinn").performClick()
        // The menu counts as loaded only once a known item's text is shown.
        waitOnMainLooper { screen is MenuViewImpl && screen.texts().contains("Philadelphia") }
    }

    private fun open(next: Screen) {
        // Opens the screen through the activity's router; idle lets the change of screen finish.
        activity.router.open(next, false)
        idle()
    }

    /** [view] on screen, in an activity of its own. */
    private fun <T : View> shown(view: T): T = view.also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it); idle() }

    /**
     * Only the name varies; with street "Street 1" each row reads as the street with the name in
     * brackets.
     */
    private fun pickup(name: String) = PickupAddress(1, 1, 1, name, "", null, null, 1, "Street 1", null, null, "")

    /** From the menu: a roll into the basket, then the basket's checkout; gives the order form. */
    private fun checkout(): ProcessOrderView {
        // Adds the first roll in tree order to the basket.
        screen.find("To basket").performClick()
        activity.findViewById<View>(R.id.custom_menu_basket_button).performClick()
        idle()
        screen.findViewById<View>(R.id.basket_checkout).performClick()
        idle()
        return screen as ProcessOrderView
    }

    /**
     * Searches every TitleListView in the form for the input whose model name matches;
     * firstNotNullOf throws when no list has it.
     */
    private fun ProcessOrderView.field(name: TextDataModelName) = findViewById<ViewGroup>(R.id.all_fields_group).all()
        .filterIsInstance<TitleListView>().firstNotNullOf { list -> list.views.entries.firstOrNull { it.key.modelName == name }?.value?.inputView }

    @Test
    fun theOrderFormGetsTheSavedAddressOrThePickupPointPickedInTheListOrOnTheMap() {
        start()
        // Delivery: the address row opens the address form; the address the stand-in saved fills the form.
        checkout().field(TextDataModelName.SELECT_ADDRESS).performClick()
        idle()
        // A new address form has only its field titles and the add button.
        assertEquals(listOf("Address name", "Address type *", "Street", "House", "Apartment", "Add address"), screen.texts())
        screen.row("Address name").setValue("Office")
        screen.row("Address type *").performClick()
        pick("Work")
        screen.row("Street").setValue("Viru")
        screen.row("House").setValue("5")
        screen.find("Add address").performClick()
        waitOnMainLooper { screen is ProcessOrderView }
        // The server stores the type as WORK and the city id of the city picked at start.
        assertEquals("""[{"street":"Viru","house":"5","apartment":"","name":"Office","type":"WORK","cityId":1,"id":1}]""", server.userAddresses.toString())
        // The order form shows the new address's name and its street and house in capitals.
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("Office", "VIRU, 5")))

        // Pickup: the city's points, narrowed by the search, then on the map, where a tap picks one.
        activity.navigate(MenuTypeItem.MENU)
        waitOnMainLooper { screen is MenuViewImpl && "Philadelphia" in screen.texts() }
        // Switches the menu to pickup before checking out again.
        screen.find("Pickup").performClick()
        idle()
        val form = checkout()
        form.find("Choose a pickup point").performClick()
        idle()
        // Rows read as street with the point's name in brackets, in the server's order.
        assertEquals(listOf("Viru 5 (Old Town)", "Sadama 25 (Harbour)"), screen.rows(R.id.pickupAddressesList).map { it.text.toString() })
        val icons = screen.findViewById<ViewGroup>(R.id.toolbarContainer)
        // The last toolbar icon opens the search, which hides the list's own toolbar.
        icons.getChildAt(icons.childCount - 1).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.pickupAddressesToolbar).visibility)
        screen.findViewById<SearchView>(R.id.pickupAddressesSearch).editView.setText("harb")
        // The lower-case query matches the capitalised name, so the filter ignores case.
        assertEquals(listOf("Sadama 25 (Harbour)"), screen.rows(R.id.pickupAddressesList).map { it.text.toString() })

        screen.find("To map").performClick()
        idle()
        assertEquals("Pickup addresses", screen.texts().first())
        val map = screen.all().filterIsInstance<MapViewImpl>().single()
        assertEquals(listOf("Old Town", "Harbour"), map.pickups.map { it.name })
        // The camera centre and zoom are compared together as one pair.
        assertEquals(GeoCoordinates(59.437, 24.7536) to 12.35f, map.camera to map.zoom)
        // The location button warns only while the device's location is off.
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(false)
        screen.findViewById<View>(R.id.geolocationMyLocation).performClick()
        assertEquals("Turn on location to find where you are.", message())
        // The warning is kept to check that no newer dialog replaces it.
        val warning = ShadowDialog.getLatestDialog().apply { dismiss() }
        locations.setLocationEnabled(true)
        screen.findViewById<View>(R.id.geolocationMyLocation).performClick()
        // The latest dialog is still the closed warning, so with location on the button opens
        // none.
        assertEquals(warning, ShadowDialog.getLatestDialog())
        map.moveCamera(GeoCoordinates(59.437, 24.745), 15f)
        // A single ACTION_UP at the map's centre, after the camera is moved near the first point,
        // serves as the tap that picks it.
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        idle()
        // The pick returns to the same form object, now showing the chosen point.
        assertTrue(screen === form && "Viru 5 (Old Town)" in form.texts())

        form.field(TextDataModelName.SENDER_NAME).setValue("Anna")
        form.field(TextDataModelName.SENDER_PHONE).editView.setText("+372 5555 0000")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        form.findViewById<View>(R.id.send_order).performClick()
        waitOnMainLooper { server.orders.size == 3 }
        // The first order sent carries the point picked on the map.
        assertEquals("Old Town", server.orders.first().getAsJsonObject("pickup_address")["name"].asString)
    }

    /**
     * Reads the message of the latest dialog; it fails when no dialog was opened.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun theAddressFormTellsWhatIsMissingAndWhatTheStandInRefused() {
        start()
        open(Screens.addressDetailsScreen())
        screen.find("Add address").performClick()
        // The form names the missing required field before sending anything.
        assertEquals("Please fill in: Address type", message())

        // An address the stand-in does not have is not updated: the form stays and says why.
        open(Screens.addressDetailsScreen(Address(street = "Viru", name = "Office", type = "WORK", id = 9)))
        assertEquals(listOf("Address name", "Office", "Address type *", "Work", "Street", "Viru", "House", "Apartment", "Save"), screen.texts())
        screen.find("Save").performClick()
        // Waits until the latest message differs from the earlier check's, which is when the
        // server's refusal has been shown.
        waitOnMainLooper { message() != "Please fill in: Address type" }
        assertEquals("The request was not valid.", message())
        // The refused update leaves the server's list empty.
        assertEquals(listOf<Any>(), server.userAddresses)
        assertTrue(screen is AddressDetailsView)
    }

    @Test
    fun theAddressSearchFindsTheStandInsAddressesOrSaysNone() {
        start()
        var saved: Address? = null
        // The callback keeps the address the search hands back.
        open(Screens.searchLocationScreen { saved = it })
        val search = screen as SearchLocationView
        // Before any typing, only the hint row shows.
        assertEquals(listOf("Type an address to find it"), search.texts())
        val query = search.findViewById<SearchView>(R.id.searchLocationListSearch).editView
        query.setText("zzz")
        waitOnMainLooper { "No such address found" in search.texts() }
        query.setText("VIRU")
        waitOnMainLooper { search.rows(R.id.searchLocationListRecycler).isNotEmpty() }
        // Each result is prefixed with the city name.
        assertEquals(listOf("Tallinn, Viru 1", "Tallinn, Viru 12"), search.rows(R.id.searchLocationListRecycler).map { it.text.toString() })
        val notify = search.findViewById<View>(R.id.searchNotify)
        // The notice row is hidden while there are results.
        assertEquals(View.GONE, notify.visibility)
        // A blank query that finds nothing does not say none was found: the row shows the hint.
        search.showResults("", emptyList())
        // The hint comes back in the notice row and the row is visible.
        assertEquals("Type an address to find it" to View.VISIBLE, search.findViewById<TextView>(R.id.shadow_title).text.toString() to notify.visibility)
        assertEquals(0, search.rows(R.id.searchLocationListRecycler).size)

        query.setText("viru 12")
        waitOnMainLooper { search.rows(R.id.searchLocationListRecycler).size == 1 }
        search.rows(R.id.searchLocationListRecycler).single().performClick()
        idle()
        // The picked result fills street and house, and the type starts as Home.
        assertEquals(listOf("Address name", "Address type *", "Home", "Street", "Viru", "House", "12", "Apartment", "Save"), screen.texts())
        screen.find("Save").performClick()
        waitOnMainLooper { saved != null }
        // The coordinates of the search result travel with the saved address.
        assertEquals(59.4366, server.userAddresses.single()["latitude"].asDouble, 0.0)
        assertEquals("Viru" to "12", saved?.street to saved?.house)
        // Saving from this flow returns to the menu.
        assertTrue(screen is MenuViewImpl)
    }

    @Test
    fun filterAddressesMatchesNamesInAnyCaseAlwaysFromTheWholeList() {
        // Under a Turkish default locale, a locale-sensitive lowercase of "INN" gives a dotless i,
        // so the match with "inn" below holds only if the filter compares without regard to the
        // default locale.
        Locale.setDefault(Locale("tr"))
        val view = LayoutInflater.from(context).inflate(R.layout.screen_pickup_addresses, null) as PickupAddressPersonalView
        val search = view.findViewById<SearchView>(R.id.pickupAddressesSearch)
        // With no addresses given yet, typing leaves the list empty.
        search.editView.setText("x")
        assertEquals(emptyList<TextView>(), view.rows(R.id.pickupAddressesList))

        // The query "inn" keeps only the capitalised name that contains it.
        view.filterAddresses(listOf(pickup("INN CENTRE"), pickup("Harbour")), "inn")
        assertEquals(listOf("Street 1 (INN CENTRE)"), view.rows(R.id.pickupAddressesList).map { it.text.toString() })
        search.editView.setText("harbour")
        search.editView.setText("")
        // After a narrower query and then an empty one, both rows come back, so each filter runs
        // on the full list and not on the last result.
        assertEquals(2, view.rows(R.id.pickupAddressesList).size)
        search.setExpanded(false)
        // Collapsing the search shows the toolbar again.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pickupAddressesToolbar).visibility)
    }

    @Test
    fun setAddressFillsTheFormAndBuildAddressKeepsWhatTheFormDoesNotShow() {
        // The flag is set before the view is built; with it, the filled street reads as TEXT and
        // the empty house as EDIT.
        AppPreferences.isTextInputEnabled = true
        val view = shown(LayoutInflater.from(context).inflate(R.layout.screen_address_details, null) as AddressDetailsView)
        // Both items are passed with true, and their rows are then found by titles ending in a
        // star.
        view.setItems(listOf("street", "house").map { TextData(it, true, PersonalFields.ADDRESS, 0, null) })
        var built: Address? = null
        view.setCallbacks({ built = it }, {})
        // The type CASTLE is not one the form knows; the form shows it as Home and builds it as
        // HOME.
        view.setAddress(Address(street = "Viru", house = "", type = "CASTLE", id = 7, latitude = 1.0, longitude = 2.0, cityId = 3))
        val (street, house) = listOf("Street *", "House *").map { view.row(it) }
        assertEquals(InputViewType.TEXT to InputViewType.EDIT, street.getInputType() to house.getInputType())
        assertEquals("Home", view.row("Address type *").getTextValue())

        house.setValue("3")
        view.find("Save").performClick()
        // Latitude and longitude carry over, the id comes back as addressId with action update,
        // and the name is empty.
        assertEquals(Address(street = "Viru", house = "3", name = "", type = "HOME", latitude = 1.0, longitude = 2.0, action = "update", addressId = 7), built)
    }

    @Test
    fun showMapPadsTheLocationButtonAndTheMapBottom() {
        // The dimen is read once and added to each expected margin.
        val additional = context.resources.getDimension(R.dimen.additional_map_margin).toInt()
        listOf(0, 15).forEach { padding ->
            val geo = shown(GeoLocationView(context)).apply { showMap(padding = padding) }
            idle()
            val margin = DimensionUtils.dpToPx(padding) + additional
            val button = geo.findViewById<View>(R.id.geolocationMyLocation).layoutParams as ViewGroup.MarginLayoutParams
            val map = geo.all().filterIsInstance<MapViewImpl>().single()
            assertEquals(margin, button.bottomMargin)
            // The map's bottom padding is the margin less 25 once the margin reaches 25, and the
            // margin itself below that; a margin of 30 gives 5, a margin of 20 gives 20.
            assertEquals(if (margin < 25) margin else margin - 25, map.paddingBottom)
        }
    }
}
