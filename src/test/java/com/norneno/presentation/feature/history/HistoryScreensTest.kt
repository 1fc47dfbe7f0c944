/*
 * Runs the order history flow end to end under Robolectric against a StubServer. Each test
 * instance starts its own server, points AppPreferences at it before the test and stops it after.
 * openHistory saves a location, builds MainActivity, waits for a branch, opens the drawer's order
 * history and lays the list out so its cards have view holders. The View helpers then read and tap
 * shown text. The single test pays for an order, cancels another, opens a finished order's
 * details, sends feedback and reorders, checking both the screens and the requests and data the
 * server recorded.
 */
package com.norneno.presentation.feature.history

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.google.gson.JsonParser
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import com.norneno.presentation.feature.history.view.HistoryActionsView
import com.norneno.presentation.feature.history.view.HistoryDetailsViewImpl
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import q1.SessionStore
import stubs.server.StubServer
import testing.tapDrawerItem
import testing.waitOnMainLooper
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * The fixed 411x891 dp qualifiers give every run the same screen, so the text order and card
 * positions the assertions index into stay the same.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HistoryScreensTest {
    /**
     * Started at construction. JUnit builds a new instance for each test method, so each test gets
     * a fresh server, which stopServer ends.
     */
    private val server = StubServer().start()
    /**
     * Set only by openHistory; screen() before that throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    /**
     * Runs before the activity is built, so every request the app makes goes to this server's URL.
     */
    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    /**
     * Flattens the tree depth-first with the view itself first; a non-group adds only itself.
     * Hidden views are included, so callers filter on isShown.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    /**
     * Keeps shown TextViews with non-blank text, in tree order. Assertions index into this list
     * (for a card, [3] is the status line), so a layout change that reorders texts breaks them.
     */
    private fun View.texts() = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.filter { it.isNotBlank() }

    /**
     * Clicks the first shown TextView whose text matches exactly; first() throws
     * NoSuchElementException when none does.
     */
    private fun View.click(text: String) = all().first { it is TextView && it.isShown && it.text.toString() == text }.performClick()

    /**
     * The current screen is the first child of the activity's container, and the history details
     * replace it when a card is tapped.
     */
    private fun screen() = activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0) as ViewGroup

    /** Starts the app in Tallinn, waits for the menu (the branch's settings), opens the drawer's order history. */
    private fun openHistory(): RecyclerView {
        // A saved location lets the activity skip the first-start location screen.
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until a branch is known, so the drawer and the history request have the branch
        // settings they use.
        waitOnMainLooper { AppConfig.currentBranch() != null }
        activity.tapDrawerItem(MenuTypeItem.ORDER_HISTORY)
        val list = screen().findViewById<RecyclerView>(R.id.history_list)
        // Waits for at least one order from the server before laying out.
        waitOnMainLooper { (list.adapter?.itemCount ?: 0) > 0 }
        // An explicit measure and a 4000 px tall layout bind holders for every position read
        // below; a position without a holder would make card() fail on its !!.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * !! fails fast when no holder is bound at that position.
     */
    private fun card(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun historyListsTheOrdersAndAWaitingOrderIsCanceledFromItsDetails() {
        // The session id is set before launch, so history, pay, cancel and repeat go out for a
        // signed-in session.
        SessionStore.setSessionId("s1")
        // Each add at index 0 puts the new order first, so 1004 ends up before 1003, and both come
        // ahead of the server's own orders. The date is stamped now, so the 30-minute countdown
        // starts from 00:30:00.
        for (id in listOf("1003", "1004")) server.orders.add(0, JsonParser.parseString("""{"id": "$id", "number": "$id", "minutes_to_done": 30,
            "status": "not_processed", "payment": {"status": "waiting_for_payment"}, "total": 390,
            "cart_order": {"items": [{"food_id": 11, "parameter_id": 111, "name": "California", "count": 1, "cost": 390, "full_price": 390}]}}""")
            .asJsonObject.apply { addProperty("date", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())) })
        // The two orders added here plus the two the server already holds.
        val list = openHistory()
        // Checked right after opening the list, before any pay, cancel or feedback changes it.
        assertEquals(4, list.adapter!!.itemCount)
        // Paid from its card's buttons: the list shows it again without them.
        card(list, 0).click("Actions")
        // Paying sends POST /orders/pay and then reloads the list; the wait on the next line ends
        // once the reloaded card shows no Actions button.
        card(list, 0).click("Pay")
        waitOnMainLooper { "Actions" !in card(list, 0).texts() }
        // The last two requests show the pay call followed by a fresh first page of 20 orders.
        assertEquals(listOf("POST /orders/pay", "GET /orders?limit=20"), server.received.takeLast(2))
        // The server marks the first order's payment status "yes".
        assertEquals("yes", server.orders[0]["payment"].asJsonObject["status"].asString)

        val active = card(list, 1).texts()
        // Texts [0] and [1] are the label and the countdown. The countdown matches 00:30:00 if
        // checked at once, or 00:29:59 down to 00:20:00 as seconds pass; the message prints the
        // whole list on failure.
        assertTrue(active.toString(), active[0] == "Delivery in" && Regex("00:(2\\d:\\d\\d|30:00)").matches(active[1]))
        assertEquals("Status: Received", active[3])
        assertEquals(listOf("Delivery in", "00:45:00"), card(list, 2).texts().take(2))
        assertEquals("Status: Canceled", card(list, 3).texts()[3])

        // Tapping a card swaps the container's first child for the details view, which is why
        // screen() is cast.
        card(list, 1).performClick()
        val details = screen() as HistoryDetailsViewImpl
        // Each button's text is paired with whether it should be shown: for an order waiting for
        // payment only "Cancel order" and "Pay" are visible, while feedback and reorder exist but
        // are hidden.
        assertEquals(listOf("Write a review", "Order again", "Cancel order", "Pay").map { it to (it in listOf("Cancel order", "Pay")) },
            listOf(R.id.history_details_write_feedback, R.id.history_details_reorder, R.id.history_details_cancel, R.id.history_details_pay)
                .map { details.findViewById<TextView>(it).let { b -> b.text.toString() to b.isShown } })
        details.click("Cancel order")
        // The details refresh after cancelling; the reorder button appearing marks that refresh.
        waitOnMainLooper { "Order again" in details.texts() }
        assertEquals("POST /orders/cancel", server.received.last())
        // Index 1 on the server is the order opened from card 1, now stored as canceled.
        assertEquals("canceled", server.orders[1]["status"].asString)
        assertTrue("Cancel order" !in details.texts() && "Pay" !in details.texts())

        // Back returns to the same list object, which reloads and must show the cancel on card 1.
        activity.onBackPressed()
        waitOnMainLooper { card(list, 1).texts().getOrNull(3) == "Status: Canceled" }

        // The finished order: paid lines, then the free ones merged; the sums; its steps; a review; again.
        card(list, 2).performClick()
        val done = screen()
        // dropWhile skips the header texts before "Basket". The figures agree: 2 * 450 is 900,
        // less 10% is 810, plus 150 delivery is 960.
        assertEquals(listOf("Basket", "Philadelphia 8 pcs", "2 * 450 + 0 = 900", "Miso soup", "2 * 0 + 0 = 0", "Discount", "10%",
            "Delivery", "150", "Total", "960", "Bonuses earned", "48", "Order history", "30.11.2026", "Received", "30.11.2026", "Done"),
            done.texts().dropWhile { it != "Basket" })
        // Each step shows its mark before the status.
        assertEquals(listOf(true, true), done.all().filterIsInstance<HistoryActionsView>()
            .map { it.findViewById<TextView>(R.id.history_details_action).compoundDrawablesRelative[0] != null })
        done.click("Write a review")
        // "Write a review" opens a plain screen whose toolbar title is checked.
        assertEquals("Reviews", screen().findViewById<Toolbar>(R.id.plain_screen_toolbar).title)
        // The form opens on this order, though the stand-in offers another first; the review goes out for it.
        val reviews = screen().findViewById<RecyclerView>(R.id.list_screen_recycler)
        waitOnMainLooper { (reviews.adapter?.itemCount ?: 0) > 0 }
        // The first item of the feedback list is the send form; the cast fails if another view
        // type is first.
        val form = reviews.findViewHolderForAdapterPosition(0)!!.itemView as SendFeedbackItemView
        val order = form.findViewById<TextView>(R.id.item_send_feedback_select_order)
        // The form first shows order #1004; idling 300 ms more lets it switch to order #1002, the
        // one whose details were open.
        waitOnMainLooper { order.text.startsWith("Order #1004 (") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(order.text.toString(), form.findViewById<View>(R.id.item_send_feedback_container).isShown && order.text.startsWith("Order #1002 ("))
        form.findViewById<TextView>(R.id.item_send_feedback_text).text = "Tasty"
        form.findViewById<View>(R.id.item_send_feedback_send).performClick()
        // Waits until the server's stored feedback list reaches four entries, then checks that the
        // newest is for order 1002.
        waitOnMainLooper { server.reviews.all.size == 4 }
        assertEquals("1002", server.reviews.all.last()["order_id"].asString)
        activity.onBackPressed()
        // Back returns to the finished order's details, where "Order again" is tapped.
        done.click("Order again")
        waitOnMainLooper { activity.basket.items().isNotEmpty() }
        // The signed-in user's basket then asks for the bonuses.
        assertEquals("POST /orders/repeat", server.received.last { it.startsWith("POST") })
        // Both lines come back with count 2, including the free soup, named by food name plus size
        // description.
        assertEquals(listOf("Philadelphia 8 pcs" to 2, "Miso soup 300 ml" to 2),
            activity.basket.items().map { "${it.food.name} ${it.parameter.description}" to it.count })
    }
}
