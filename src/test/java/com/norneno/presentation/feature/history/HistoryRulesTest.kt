/*
 * Renders orders, parsed from server-style JSON with the app's Gson, in the history views and
 * checks what they show. The tests cover the buttons for each order and payment status, how basket
 * lines are ordered and merged, the summary rows, when the review button appears, and the list
 * card's countdown. order() wraps the extra fields in JSON with an id, a formatted date and an
 * empty cart_order. settings() puts the feedback and hideAccrual flags into the shared AppConfig
 * and AppPreferences before details() inflates a new details screen. details() returns the visible
 * button texts and the info rows after the "Basket" heading.
 */
package com.norneno.presentation.feature.history

import a2.NorneNoController
import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.locations.Branch
import com.norneno.data.dto.bonuses.BonusSettings
import com.norneno.data.dto.settings.RegionalInfo
import com.norneno.data.dto.settings.RegionalOptions
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.presentation.feature.history.view.HistoryDetailsViewImpl
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import q1.AppConfig
import q1.AppPreferences
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryRulesTest {
    /**
     * The activity is only created, not resumed; the wrapper adds the app theme for inflation.
     */
    private val context = ContextThemeWrapper(Robolectric.buildActivity(Activity::class.java).create().get(), R.style.AppTheme)

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null) as T

    /** An order as the server sends it; [json] holds the fields besides id, date and an empty basket. */
    private fun order(json: String, date: Date = Date()) = NorneNoController.gson.fromJson(
        """{"id": "1", "date": "${SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date)}", "cart_order": {}, $json}""", Order::class.java)

    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        // Unlike texts in the basket tests, blank texts are dropped here.
        this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * hideAccrual defaults to null, which leaves the accrual rows shown.
     */
    private fun settings(feedback: Boolean = true, hideAccrual: Boolean? = null) {
        AppConfig.setCurrentBranch(Branch(regionalSettings = RegionalSettings(info = RegionalInfo(options = RegionalOptions(isSupportFeedback = feedback)))))
        AppPreferences.setBonusSettings(BonusSettings(hideAccrual = hideAccrual))
    }

    /** The details of the order; gives the buttons shown and the rows after the basket's lines. */
    private fun details(json: String): Pair<List<String>, List<String>> {
        val view = inflate<HistoryDetailsViewImpl>(R.layout.screen_history_details)
        view.showOrder(order(json))
        // The heading itself is dropped too; with no "Basket" row the list is empty.
        return view.findViewById<View>(R.id.history_details_buttons).texts() to
            view.findViewById<View>(R.id.history_details_info_group).texts().dropWhile { it != "Basket" }.drop(1)
    }

    /**
     * A finished order whose payment succeeded.
     */
    private val paid = """"status": "done", "payment": {"status": "yes"}"""

    @Test
    fun cancelAndPayOnlyWhileWaitingForPaymentOtherwiseRepeat() {
        settings(feedback = false)
        assertEquals(listOf("Cancel order", "Pay"), details(""""status": "accepted", "payment": {"status": "waiting_for_payment"}""").first)
        // A canceled order offers only a repeat, even while its payment is still waiting.
        assertEquals(listOf("Order again"), details(""""status": "canceled", "payment": {"status": "waiting_for_payment"}""").first)
        assertEquals(listOf("Order again"), details(paid).first)
        // With no payment object, nothing is waiting, so only a repeat is offered.
        assertEquals(listOf("Order again"), details(""""status": "done"""").first)
    }

    @Test
    fun freeLinesFollowThePaidOnesMergedByFoodSizeAndOffer() {
        val free = """"cost": 0, "full_price": 0, "offers": [{"id": 5, "type": "free_item"}]"""
        val rows = details("""$paid, "cart_order": {"items": [
            {"food_id": 20, "parameter_id": 201, "name": "Soup", "count": 1, $free},
            {"food_id": 10, "parameter_id": 101, "name": "Roll", "count": 2, "cost": 450, "full_price": 900},
            {"food_id": 21, "parameter_id": 211, "name": "Tea", "count": 1, $free},
            {"food_id": 20, "parameter_id": 201, "name": "Soup", "count": 2, $free},
            {"food_id": 20, "parameter_id": 202, "name": "Big soup", "count": 1, $free}]}""").second
        // The paid Roll comes first although it is listed second. The two Soup lines with the same
        // food, size (201) and offer merge into count 3. Big soup, with size 202, stays separate.
        // Lines of count 1 show only the amount.
        assertEquals(listOf("Roll", "2 * 450 + 0 = 900", "Soup", "3 * 0 + 0 = 0", "Tea", "0", "Big soup", "0"), rows)
    }

    @Test
    fun summaryRowsShowDiscountsDeliveryTotalAndBonusesByStatusAndSettings() {
        settings(feedback = false)
        val bonuses = """"bonuses": {"accrual": {"sum": 48}, "withdraw": {"sum": 100}}"""
        // Item discount 10 becomes 10% and the percent pickup discount becomes 5%; the delivery
        // and total rows come from the order.
        assertEquals(listOf("Discount", "10%", "Pickup discount", "5%", "Delivery", "150", "Total", "960", "Bonuses earned", "48", "Paid with bonuses", "100"),
            details("""$paid, "total": 960, "cart_order": {"discount": {"items": 10, "pickup": {"amount": "5", "discount_type": "percent"}}, "delivery": 150, $bonuses}""").second)
        // A zero item discount is hidden, and a fixed pickup discount shows as the plain amount.
        // Unprocessed bonuses use future wording.
        assertEquals(listOf("Pickup discount", "50", "Bonuses to be earned", "48", "To be paid with bonuses", "100"),
            details(""""status": "not_processed", "cart_order": {"discount": {"items": 0, "pickup": {"amount": "50", "discount_type": "fixed"}}, $bonuses}""").second)
        // An empty pickup amount hides the row; a canceled order reports bonuses as not earned and
        // returned.
        assertEquals(listOf("Bonuses not earned", "48", "Bonuses returned", "100"),
            details(""""status": "canceled", "cart_order": {"discount": {"pickup": {"amount": ""}}, $bonuses}""").second)
        settings(feedback = false, hideAccrual = true)
        // hideAccrual drops only the earned row.
        assertEquals(listOf("Paid with bonuses", "100"), details("""$paid, "cart_order": {$bonuses}""").second)
    }

    @Test
    fun writeAReviewOnlyForAProcessedPaidOrderWithoutOneWhereReviewsAreOn() {
        settings()
        fun shown(json: String) = "Write a review" in details(json).first
        assertEquals(true, shown("""$paid, "have_feedback": false"""))
        // A cooking order with no payment object counts as processed and paid.
        assertEquals(true, shown(""""status": "cooking", "have_feedback": false"""))
        assertEquals(false, shown("""$paid, "have_feedback": true"""))
        // A missing have_feedback hides the button, just as true does.
        assertEquals(false, shown(paid))
        assertEquals(false, shown(""""status": "not_processed", "have_feedback": false"""))
        assertEquals(false, shown(""""status": "canceled", "have_feedback": false"""))
        // A payment still waiting hides the button even while the order is cooking.
        assertEquals(false, shown(""""status": "cooking", "payment": {"status": "waiting_for_payment"}, "have_feedback": false"""))
        settings(feedback = false)
        assertEquals(false, shown("""$paid, "have_feedback": false"""))
    }

    @Test
    fun cardCountsDownUnderWayAndReportsItsPositionWhenDoneElseShowsTheMinutes() {
        val card = inflate<HistoryTimeOrderItemView>(R.layout.list_item_history_order)
        val timer = card.findViewById<TextView>(R.id.history_item_timer)
        val reported = mutableListOf<Int>()
        // A minute from an order date 58 s back, truncated to whole seconds, leaves under two
        // seconds; the card reports position 4 when it ends.
        card.bind(order(""""minutes_to_done": 1, "status": "cooking"""", Date(System.currentTimeMillis() / 1000 * 1000 - 58_000)), null, { reported += it }, 4)
        assertEquals(emptyList<Int>(), reported)
        // The first reading may already be one or zero seconds.
        assertEquals(true, timer.text.toString() in listOf("00:00:01", "00:00:00"))
        // Real time must pass, because the order date came from the system clock; the idle then
        // runs the timer's posted ticks.
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("00:00:00" to listOf(4), timer.text.toString() to reported)

        // Rebinding the same card to a finished order shows its minutes as a fixed value.
        card.bind(order(""""minutes_to_done": 45, $paid"""), null, { reported += it }, 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Neither binding reports again, so only the first report remains.
        assertEquals("00:45:00" to listOf(4), timer.text.toString() to reported)
    }
}
