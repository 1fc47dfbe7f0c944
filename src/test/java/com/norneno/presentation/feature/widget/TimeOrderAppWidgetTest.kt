/*
 * Runs the order-time home-screen widget against a StubServer through Robolectric's
 * AppWidgetManager shadow. addOrder puts a JSON order at the head of the server's list. The widget
 * waits 300 ms after being created, refreshed or updated, requests the orders, and shows the first
 * displayable one with a live countdown. load runs that delay and waits for the answer to be
 * rendered before the test reads the widget's views. Other tests check the layout chosen for the
 * widget size, the empty state, and that each widget keeps at most one countdown. The last test
 * calls OrderStatusHelper and TimeTextFormatter directly.
 */
package com.norneno.presentation.feature.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.NorneNo.KorkinoVashiSushi.R
import com.google.gson.JsonObject
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import f2.OrderStatusHelper
import j6.WidgetIntents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p4.TimeTextFormatter
import q1.AppPreferences
import stubs.server.StubServer
import testing.waitOnMainLooper
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TimeOrderAppWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)
    /**
     * A fresh server per test; its request log and order list start as the canned data each time.
     */
    private val server = StubServer().start()

    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    /**
     * Inserted at index 0 so the newest order comes first in the answer. The date is the current
     * time, so the countdown starts near minutesToDone.
     */
    private fun addOrder(id: String, status: String, payment: String, minutesToDone: Int = 30) {
        server.orders.add(0, JsonObject().apply {
            addProperty("id", id)
            addProperty("date", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date()))
            addProperty("minutes_to_done", minutesToDone)
            addProperty("status", status)
            add("payment", JsonObject().apply { addProperty("status", payment) })
        })
    }

    /**
     * Renders the widget's current RemoteViews into a real View, so every read sees the latest
     * update.
     */
    private fun view(widgetId: Int): View = shadowOf(manager).getViewFor(widgetId)

    private fun text(widgetId: Int, id: Int) = view(widgetId).findViewById<TextView>(id).text.toString()

    private fun visible(widgetId: Int, id: Int) = view(widgetId).findViewById<View>(id).visibility == View.VISIBLE

    /** Runs the 300 ms delay, then waits for the stand-in's [answers] (none if [answered] is false) to be shown. */
    private fun load(widgetId: Int, answered: Boolean = true, answers: Int = 1) {
        // The request count is taken before the delay, so the wait below counts only requests made
        // by this load.
        val requests = server.received.size
        // Done when the progress spinner is hidden and, if an answer is expected, the server has
        // received the given number of new requests.
        val done = { !visible(widgetId, R.id.widget_time_order_progress) && (!answered || server.received.size >= requests + answers) }
        // The 300 ms matches the widget's delay before it requests orders; without it no request
        // is made and the wait would spin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitOnMainLooper(done)
        // The stand-in has the requests; lets their answers arrive (an old countdown's tick can hide the progress first).
        repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Order 7 is due in 30 minutes, so the timer reads 00:30 or 00:29 depending on when the tick
     * lands. Payment "yes" shows the prepayment mark. After a refresh the newer order 8, due in 5
     * minutes, comes first, and its unpaid status hides the mark.
     */
    @Test
    fun showsTheFirstActiveOrderAndReloadsOnRefresh() {
        addOrder("7", "cooking", "yes")
        // Every widget starts in the 2x1 layout; the size decides later whether the bigger variant
        // is used.
        val id = shadowOf(manager).createWidget(TimeOrderAppWidget::class.java, R.layout.widget_order_2x1)
        load(id)
        assertTrue(server.received.last().startsWith("GET /orders?limit=20"))
        assertTrue(text(id, R.id.widget_time_order_timer).matches(Regex("00:(29|30):\\d\\d")))
        assertEquals("Cooking", text(id, R.id.widget_time_order_status))
        assertTrue(text(id, R.id.widget_time_order_date).startsWith("Ordered at "))
        assertTrue(visible(id, R.id.widget_time_order_prepayment))
        assertFalse(visible(id, R.id.widget_time_order_empty))

        // The refresh button's broadcast reloads: the newer order now comes first.
        addOrder("8", "on_the_way", "no", minutesToDone = 5)
        // The refresh intent is built for this widget id and sent as a broadcast.
        WidgetIntents.refreshIntent(app, id).send()
        load(id)
        assertTrue(text(id, R.id.widget_time_order_timer).matches(Regex("00:0[45]:\\d\\d")))
        assertFalse(visible(id, R.id.widget_time_order_prepayment))
    }

    /**
     * Thresholds: 240 × 170 selects the big layout. 240 × 169 (one unit too short) and 239 × 300
     * (one unit too narrow) keep the small one, so both width ≥ 240 and height ≥ 170 are needed.
     */
    @Test
    fun bigLayoutNeedsThreeColumnsAndTwoRows() {
        addOrder("7", "accepted", "yes")
        val id = shadowOf(manager).createWidget(TimeOrderAppWidget::class.java, R.layout.widget_order_2x1)
        load(id)
        fun resize(width: Int, height: Int) {
            manager.updateAppWidgetOptions(id, Bundle().apply {
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height)
            })
            // A direct onUpdate after the options change makes the widget render at the new size.
            TimeOrderAppWidget().onUpdate(app, manager, intArrayOf(id))
            // The options change and the update each load the orders.
            load(id, answers = 2)
        }
        resize(240, 170)
        // 3x2 writes "Status:" before the status and never shows the prepayment mark.
        assertEquals("Status: Accepted", text(id, R.id.widget_time_order_status))
        assertFalse(visible(id, R.id.widget_time_order_prepayment))
        resize(240, 169)
        assertEquals("Accepted", text(id, R.id.widget_time_order_status))
        resize(239, 300)
        assertEquals("Accepted", text(id, R.id.widget_time_order_status))
    }

    /**
     * With only finished or canceled orders the empty view replaces the content. Then an active
     * order is added, but the URL points where the widget gets no answer, and the failed load
     * still ends in the empty state.
     */
    @Test
    fun emptyStateWithoutActiveOrderOrAnswer() {
        val id = shadowOf(manager).createWidget(TimeOrderAppWidget::class.java, R.layout.widget_order_2x1)
        load(id)
        // The data file holds only finished and canceled orders.
        assertTrue(visible(id, R.id.widget_time_order_empty))
        assertFalse(visible(id, R.id.widget_time_order_content_container))

        addOrder("7", "cooking", "no")
        AppPreferences.setServerUrl("http://127.0.0.1:1/")
        TimeOrderAppWidget().onUpdate(app, manager, intArrayOf(id))
        // No request is counted, so load waits only for the progress view to disappear.
        load(id, answered = false)
        assertTrue(visible(id, R.id.widget_time_order_empty))
    }

    /**
     * Reloads twice for the same widget and checks that the ticks stay constant and that deleting
     * the widget clears every scheduled task.
     */
    @Test
    fun oneTimerPerWidget() {
        addOrder("7", "cooking", "no")
        val id = shadowOf(manager).createWidget(TimeOrderAppWidget::class.java, R.layout.widget_order_2x1)
        load(id)
        // A reload starts a new timer and must cancel the old one: once the widget is deleted,
        // nothing is left ticking.
        TimeOrderAppWidget().onReceive(app, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        load(id)
        // A positive next task time means a countdown tick is still scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).nextScheduledTaskTime > Duration.ZERO)
        // A tick sets the time as often after many ticks as after the first: nothing piles up.
        var sets = 0
        view(id).findViewById<TextView>(R.id.widget_time_order_timer).doAfterTextChanged { sets++ }
        // Notes the change count, runs exactly one queued task, and returns how many text changes
        // that one task caused.
        val setsInATick = { sets.also { shadowOf(Looper.getMainLooper()).runOneTask() }.let { sets - it } }
        val first = setsInATick()
        repeat(30) { setsInATick() }
        // If old timers survived, ticks would pile up and later ticks would set the text more
        // often than the first.
        assertEquals(first, setsInATick())
        TimeOrderAppWidget().onDeleted(app, intArrayOf(id))
        // A zero next task time means nothing is left on the main looper's schedule.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    /**
     * An order with a null status counts as displayable; done and canceled do not. 3_723_000 ms is
     * 1 h 2 min 3 s, giving "01:02:03", and a negative duration prints as all zeros rather than a
     * negative time.
     */
    @Test
    fun displayableOrdersAndTimeText() {
        fun order(status: OrderStatus?) = Order("1", null, Date(), 10, status, null, null)
        assertTrue(OrderStatusHelper.isDisplayable(order(OrderStatus.STATUS_COOKING)))
        assertTrue(OrderStatusHelper.isDisplayable(order(null)))
        assertFalse(OrderStatusHelper.isDisplayable(order(OrderStatus.STATUS_DONE)))
        assertFalse(OrderStatusHelper.isDisplayable(order(OrderStatus.STATUS_CANCELED)))
        assertEquals("01:02:03", TimeTextFormatter.format(3_723_000L))
        assertEquals("00:00:00", TimeTextFormatter.format(-5L))
    }
}
