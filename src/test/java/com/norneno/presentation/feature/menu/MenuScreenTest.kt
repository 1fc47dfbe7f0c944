/*
 * Exercises MainActivity's menu screen against a per-test StubServer, with a saved location, so
 * launch goes straight to the menu. start waits until the list has items or the error view is
 * shown, so a test can check either outcome. list and menu look the views up again on every
 * access, and texts, find and card skip any view that is not VISIBLE while walking the tree
 * depth-first. The tests check what the screen shows and what the server receives as sizes are
 * chosen, foods go to the basket, the menu reloads, search and labels filter, and the screen size
 * changes.
 */
package com.norneno.presentation.feature.menu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.view.BasketButtonView
import com.norneno.presentation.feature.menu.view.MenuViewImpl
import branch.BranchRepository
import com.norneno.data.dto.delivery.DeliverySettings
import com.norneno.data.ws.response.MenuResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import q1.AppConfig
import q1.AppPreferences
import stubs.server.StubServer
import testing.waitOnMainLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MenuScreenTest {
    private val server = StubServer().start()
    private lateinit var activity: MainActivity

    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    /** Starts the app in [city] and waits until the menu screen shows the stand-in's answer. */
    private fun start(city: City = City(id = 1, name = "Tallinn")) {
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), city)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // list.adapter!! throws if the adapter is not yet set when the condition is first checked;
        // the error view ends the wait for a failed load.
        waitOnMainLooper { list.adapter!!.itemCount > 0 || view<View>(R.id.error_loading).isShown }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private val list get() = view<RecyclerView>(R.id.menu_recycler_view)
    /**
     * The menu view is found as the grandparent of the refresh layout; the cast fails if that
     * nesting changes.
     */
    private val menu get() = list.rootView.findViewById<View>(R.id.menu_refresh).parent.parent as MenuViewImpl

    /**
     * With 0 ms it runs only the tasks already due; larger values let delayed work and animations
     * finish.
     */
    private fun settle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Both INVISIBLE and GONE cut off a view and its whole subtree, because the walk never
     * descends past them.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.click(text: String) = find(text)!!.performClick()

    /**
     * Returns the first visible TextView with that exact text, depth-first, or null; click then
     * fails on !!.
     */
    private fun View.find(text: String): View? = when {
        visibility != View.VISIBLE -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** The shown cell of the food called [name]. */
    private fun card(name: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { it.find(name) != null }

    @Test
    fun menuShowsTheStandInsFoodsAndPutsTheChosenSizeInTheBasket() {
        start()
        // The menu is requested for the saved city's id.
        assertTrue(server.received.contains("GET /menu?city_id=1"))
        // Categories, then their foods; the unpublished Tom yum is left out.
        val names = listOf("Rolls", "Philadelphia", "California", "Soups", "Miso soup", "Tom yum")
        // Tom yum is left off the expected list, so the screen must not show it; categories come
        // before their foods.
        assertEquals(names.dropLast(1), menuTexts().filter { it in names })
        val philadelphia = card("Philadelphia")
        assertTrue(philadelphia.texts().containsAll(listOf("Salmon, cream cheese and rice", "Spicy", "8 pcs", "12 pcs", "450")))
        // The food image is fetched from the server once a cell binds it.
        waitOnMainLooper { server.received.contains("GET /images/food.png") }

        philadelphia.click("12 pcs")
        settle(400)
        // Choosing 12 pcs shows its price 620 next to the old price 700; settle(400) lets the
        // change finish.
        assertTrue(philadelphia.texts().containsAll(listOf("620", "700")))
        philadelphia.click(activity.getString(R.string.counter_to_basket))
        settle(400)
        // One 12 pcs Philadelphia at 620 gives "1 pcs 620.00".
        assertEquals("In basket: 1 pcs 620.00", view<TextView>(R.id.custom_menu_basket_button).text)

        // Pull to refresh loads the menu again.
        pullToRefresh()
        // The refresh sends a second menu request. The list then holds 5 items: two categories
        // (Rolls, Soups) and three foods, with Tom yum still left out.
        assertEquals(2, server.received.count { it.startsWith("GET /menu") })
        assertEquals(5, list.adapter!!.itemCount)
    }

    /**
     * Each position is scrolled into view so its holder is bound before its texts are read, and
     * the list goes back to the top at the end.
     */
    private fun menuTexts(): List<String> {
        val texts = mutableListOf<String>()
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            settle()
            texts += list.findViewHolderForAdapterPosition(position)!!.itemView.texts()
        }
        list.scrollToPosition(0)
        settle()
        return texts
    }

    /** Runs the refresh listener the screen set, as a pull on the list does (Robolectric plays no spinner animation). */
    private fun pullToRefresh() {
        val refresh = view<SwipeRefreshLayout>(R.id.menu_refresh)
        val shown = BranchRepository.getBranchData()
        // OnRefreshListener is read from SwipeRefreshLayout's private mListener field by
        // reflection, since no public getter exists; a renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reference check waits until BranchRepository holds a new object from the reload, not
        // merely an equal one.
        waitOnMainLooper { BranchRepository.getBranchData() !== shown }
    }

    @Test
    fun aStandInThatFailsShowsTheErrorState() {
        // No branch of the stand-in serves Tartu: it answers with an error.
        start(City(id = 2, name = "Tartu"))
        // With the error view shown, the list must be hidden.
        assertTrue(view<View>(R.id.error_loading).isShown)
        assertFalse(list.isShown)
    }

    /**
     * Reads only the attached cells and keeps the three food names in list order.
     */
    private fun foodsShown() = (0 until list.childCount).flatMap { list.getChildAt(it).texts() }
        .filter { it in listOf("Philadelphia", "California", "Miso soup") }

    @Test
    fun searchNarrowsByNameOrDescriptionFromTwoLettersAndALabelFilters() {
        start()
        // Search is turned on before the search view is looked up.
        menu.showSearch(true)
        val search = view<SearchView>(R.id.menu_search)
        // A null query goes straight to filterByQuery(null), since setQuery takes text. Either way
        // the test settles, then reads the foods.
        fun shownFor(query: String?) = (if (query == null) menu.filterByQuery(null) else search.setQuery(query)).let { settle(); foodsShown() }
        // "MISO" matches a name ignoring case; "rice" matches only Philadelphia's description.
        assertEquals(listOf("Miso soup"), shownFor("MISO"))
        assertEquals(listOf("Philadelphia"), shownFor("rice"))
        shownFor("m")
        // In search mode the list holds the three foods without category rows. A one-letter query
        // and a null query both leave 3 items, so neither filters.
        assertEquals(3, list.adapter!!.itemCount)
        shownFor(null)
        assertEquals(3, list.adapter!!.itemCount)

        search.setQuery("rice")
        val labels = view<RecyclerView>(R.id.menu_search_labels)
        labels.click("Vegan")
        settle()
        // Tapping the Vegan label empties the query, so "rice" no longer narrows the list and only
        // the label filters it.
        assertEquals("", search.query)
        assertEquals(listOf("Miso soup"), foodsShown())
        labels.click("Vegan")
        settle()
        // A second tap on Vegan removes the filter, and all three foods return.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun headerTellsTheDeliveryOrPickupTerms() {
        start()
        // Each term is a value followed by its caption, with the delivery settings coming from the
        // server's branch data.
        assertEquals(listOf("Delivery", "2 h 15 min", "Delivery time", "500", "Minimum order", "150", "Delivery cost", "2000", "Free delivery from"),
            menu.createHeaderView().texts())
        AppConfig.setPickup(true)
        // Pickup shows only the cooking time and the minimum order.
        assertEquals(listOf("Pickup", "30 min", "Cooking time", "300", "Minimum order"), menu.createHeaderView().texts())
        AppConfig.setPickup(false)
        // Branch data with only a delivery time shows 0 as the minimum and Free as the delivery
        // cost, and drops the free-delivery-from pair.
        BranchRepository.setBranchData(MenuResponse(null, null, null, null, DeliverySettings(deliveryTime = 3000)))
        assertEquals(listOf("Delivery", "2 days", "Delivery time", "0", "Minimum order", "Free", "Delivery cost"), menu.createHeaderView().texts())
    }

    @Test
    @Config(qualifiers = "w820dp-h600dp")
    fun menuCellsShareARowButCategoriesAndSearchResultsFollowTheGrid() {
        start()
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // At 820 dp the list is a grid: positions 0 and 3 are the categories and take 2 spans,
        // while each food takes 1.
        assertEquals(listOf(2, 1, 1, 2, 1), (0..4).map { spans.getSpanSize(it) })
        menu.showSearch(true)
        // Search results have no category rows, so all three take 1 span.
        assertEquals(listOf(1, 1, 1), (0..2).map { spans.getSpanSize(it) })
    }

    @Test
    fun counterShowsTheBasketCountOfTheChosenSizeAndTheOldPriceOnlyAboveThePrice() {
        start()
        val toBasket = activity.getString(R.string.counter_to_basket)
        // The card is looked up again on each use, since the list may rebind it after a click.
        fun card() = card("Philadelphia")
        assertTrue(card().texts().contains("450"))
        // At 8 pcs only 450 shows; no old price appears for that size.
        assertFalse(card().texts().contains("700"))
        card().click("12 pcs")
        card().click(toBasket)
        settle(400)
        // After 12 pcs goes to the basket, the card shows 620, the old price 700 and the count 1.
        assertTrue(card().texts().containsAll(listOf("620", "700", "1")))
        card().click("8 pcs")
        settle(400)
        // 8 pcs is not in the basket, so the counter turns back into the to-basket button.
        assertTrue(card().texts().contains(toBasket))
        card().click("12 pcs")
        settle(400)
        // Returning to 12 pcs shows its count 1 again, so the count is kept per size.
        assertTrue(card().texts().contains("1"))
    }

    @Test
    fun basketButtonShowsCountAndTotalUnlessOrderingIsDisabled() {
        start()
        card("California").click(activity.getString(R.string.counter_to_basket))
        settle()
        // Adding California and then tapping plus gives 2 pcs at 780.00, which is 2 * 390.
        card("California").findViewById<View>(R.id.counterPlusHorizontalContainer).performClick()
        settle(400)
        val button = view<BasketButtonView>(R.id.menu_basket_button)
        assertEquals("In basket: 2 pcs 780.00", view<TextView>(R.id.custom_menu_basket_button).text)
        AppPreferences.GROUP_FUNCTIONS.setOrderingDisabled(true)
        // After ordering is disabled, the next basket change hides the button.
        card("California").findViewById<View>(R.id.counterPlusHorizontalContainer).performClick()
        settle()
        assertFalse(button.isShown)
        // The list keeps room for the button: the listener hears only that the basket has items.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.bottom_button_height_with_spacing), list.paddingBottom)
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    fun theMenuToolbarTakesTheLandscapeHeightInLandscape() {
        start()
        // In landscape the toolbar container takes the landscape toolbar height.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.toolbar_height_landscape), view<View>(R.id.toolbarContainer).layoutParams.height)
    }
}
