/*
 * Checks three list-row views of the sales section on their own, with no server. Bonus rows are
 * bound with reports dated relative to now, and the test checks how they word availability and
 * expiry and how they colour the balance. A feedback card is rebound several times to show how the
 * author name and rating colour change. The order selector of the send-review form is bound with
 * zero, one and two orders. Shared helpers inflate layouts under the app theme and build dates
 * relative to the current day and time.
 */
package com.norneno.presentation.feature.sale

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.presentation.feature.bonus.view.BonusItemView
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import com.norneno.presentation.feature.main.activity.MainActivity
import m2.ThemeColors
import java.time.Duration
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalesRulesTest {
    /**
     * Wrapping the application in AppTheme lets theme attributes and themed colours resolve when
     * layouts are inflated outside an activity.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val green = context.getColor(R.color.pea_green)
    private val red = context.getColor(R.color.pinkish_red)

    /**
     * The cast is unchecked, so a layout whose root is of another type fails only where the result
     * is used as T.
     */
    private fun <T : View> inflate(layout: Int, context: android.content.Context = this.context): T =
        @Suppress("UNCHECKED_CAST") (LayoutInflater.from(context).inflate(layout, null) as T)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** [days] days from today at 12:00. */
    private fun noon(days: Int): Date = Calendar.getInstance().apply {
        // Moves the calendar by whole days, then sets 12:00. Seconds and milliseconds keep their
        // current values, which the day-based texts ignore.
        add(Calendar.DAY_OF_YEAR, days)
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
    }.time

    /**
     * 60_000L makes the product a Long, so large minute counts cannot overflow Int.
     */
    private fun inMinutes(minutes: Int) = Date(System.currentTimeMillis() + minutes * 60_000L)

    /**
     * Each call inflates a new row, so no countdown state carries over between calls unless a row
     * is bound twice on purpose.
     */
    private fun bonus(available: Date? = null, expire: Date? = null, sum: Double = 10.0, spent: Double = 0.0) =
        inflate<BonusItemView>(R.layout.list_item_bonus).apply { bind(BonusReport(Date(), available, expire, sum, spent, null, "Bonus")) }

    /**
     * Texts depend on days left: 5 days shows the date, 2 shows "the day after tomorrow", 1 shows
     * "tomorrow", and under a minute shows an hh:mm:ss countdown. A past availability hides the
     * line.
     */
    @Test
    fun bonusRowsTellAvailabilityAndExpiryByDaysLeftAndColourTheBalance() {
        fun available(date: Date) = bonus(available = date).text(R.id.itemBonusDateAvailable)
        fun expiry(date: Date?, spent: Double = 0.0) = bonus(expire = date, spent = spent).text(R.id.itemBonusDateExpire)
        // Formatted with the same pattern the row is expected to use, so the comparison does not
        // depend on the day the test runs.
        val date = java.text.SimpleDateFormat("dd.MM.yyyy").format(noon(5))

        assertEquals("Available from $date", available(noon(5)))
        assertEquals("Available the day after tomorrow at 12:00", available(noon(2)))
        assertEquals("Available tomorrow at 12:00", available(noon(1)))
        // Only the prefix is checked, because the countdown's seconds depend on when the row was
        // bound.
        assertTrue(available(inMinutes(1)).startsWith("Available in 00:0"))
        assertEquals(View.GONE, bonus(available = inMinutes(-1)).findViewById<View>(R.id.itemBonusDateAvailable).visibility)

        assertEquals("Expires on $date", expiry(noon(5)))
        assertEquals("Expires the day after tomorrow at 12:00", expiry(noon(2)))
        assertEquals("Expires tomorrow at 12:00", expiry(noon(1)))
        assertTrue(expiry(inMinutes(1)).startsWith("Expires in 00:0"))
        assertEquals("Expired", expiry(noon(-1)))
        assertEquals("No expiry", expiry(null))
        // A fully spent bonus reads "Spent" even though its expiry is still days away.
        assertEquals("Spent", expiry(noon(5), spent = 10.0))
        // Another bonus bound to the row stops the countdown of the one before.
        val row = bonus(expire = inMinutes(1)).apply { bind(BonusReport(Date(), null, noon(5), 10.0, 0.0, null, "Bonus")) }
        // Two seconds of ticks would have rewritten the text if the first bonus's one-minute
        // countdown were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Expires on $date", row.text(R.id.itemBonusDateExpire))

        fun colour(row: BonusItemView) = row.findViewById<TextView>(R.id.itemBonusCost).currentTextColor
        // The balance shown is sum minus spent, 500 − 120 = 380; a positive balance is green.
        assertEquals(green, colour(bonus(expire = noon(5), sum = 500.0, spent = 120.0)))
        assertEquals("380", bonus(sum = 500.0, spent = 120.0).text(R.id.itemBonusCost))
        // A zero balance is red, and so is a bonus that has expired with its whole balance still
        // left.
        assertEquals(red, colour(bonus(sum = 100.0, spent = 100.0)))
        assertEquals(red, colour(bonus(expire = inMinutes(-1))))
    }

    /**
     * The same card is bound over and over, so each bind has to reset what the previous bind set.
     * A null or empty name reads "Anonymous". Positive is green and negative is red, and neutral
     * falls back to the theme's main text colour with the image background hidden.
     */
    @Test
    fun aReviewWithoutANameIsAnonymousAndOnlyARatingColoursIt() {
        val card = inflate<FeedBackItemView>(R.layout.list_item_feedback)
        // Only the name and the rating vary; every other FeedBack field is fixed.
        fun bind(name: String?, status: FeedBackType?) = card.apply {
            bindFeedBack(FeedBack("1", true, null, null, name, status, Date(), "Text", null), null, null)
        }.findViewById<TextView>(R.id.item_feedback_status)

        assertEquals("Anonymous", bind(null, FeedBackType.POSITIVE).text.toString())
        assertEquals(green, bind("", FeedBackType.POSITIVE).currentTextColor)
        assertEquals("Anonymous", bind("", FeedBackType.POSITIVE).text.toString())
        assertEquals(red, bind("Bob", FeedBackType.NEGATIVE).currentTextColor)
        // A review with no rating shows plainly, whatever the card showed before.
        val neutral = bind("Eve", FeedBackType.NEUTRAL)
        assertEquals("Eve", neutral.text.toString())
        assertEquals(ThemeColors.getAttrColor(context, R.attr.colorMainText), neutral.currentTextColor)
        assertEquals(View.GONE, card.findViewById<View>(R.id.item_feedback_image_background).visibility)
    }

    /**
     * With no orders the selector shows a left-aligned prompt; with one order it is centred and
     * preselected, and a click opens no dialog. With several, the first is preselected, the
     * drop-down icon shows, and a click opens a picker with one item per order.
     */
    @Test
    fun theOrderSelectorPromptsWithNoOrderTakesTheOnlyOneAndLetsPickAmongSeveral() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Inflated with the activity rather than the themed application, because the picker it
        // opens is an AlertDialog that needs an activity window.
        val form = inflate<SendFeedbackItemView>(R.layout.list_item_send_feedback, activity)
        val selector = form.findViewById<TextView>(R.id.item_send_feedback_select_order)
        val icon = form.findViewById<View>(R.id.item_send_feedback_select_icon)
        // Id and number are the same string, so the selector text shows the given number.
        fun order(number: String) = OrderFeedback(number, number, Date())

        form.bindOrderFeedbacks(null)
        assertEquals("You have no orders to review yet", selector.text.toString())
        assertEquals(Gravity.START or Gravity.CENTER_VERTICAL, selector.gravity)
        assertEquals(View.GONE, icon.visibility)

        form.bindOrderFeedbacks(OrderFeedBackResponse(listOf(order("7"))))
        assertTrue(selector.text.startsWith("Order #7 ("))
        assertEquals(Gravity.CENTER, selector.gravity)
        assertEquals(View.GONE, icon.visibility)
        // Comparing the latest dialog before and after the click shows whether the click opened a
        // new one.
        val before = ShadowDialog.getLatestDialog()
        selector.performClick()
        assertEquals(before, ShadowDialog.getLatestDialog())

        form.bindOrderFeedbacks(OrderFeedBackResponse(listOf(order("8"), order("9"))))
        assertTrue(selector.text.startsWith("Order #8 ("))
        assertEquals(View.VISIBLE, icon.visibility)
        selector.performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, picker.listView.adapter.count)
        // Picking position 1 selects the second order, #9, and writes it into the selector.
        picker.listView.performItemClick(null, 1, 1)
        assertTrue(selector.text.startsWith("Order #9 ("))
    }
}
