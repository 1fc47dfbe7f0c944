/*
 * Opens sales-section screens from the navigation drawer against a StubServer and checks what
 * their lists show and how rows react. openFromDrawer saves a location, starts MainActivity, taps
 * a drawer item, and waits until the opened screen's recycler has items; row then reads bound rows
 * by adapter position. Data comes from the server's canned sales, notifications, reviews, orders
 * and bonuses. Tests that need a signed-in user set a session id before the activity starts. One
 * test posts a review with a photo and reads back the JSON the server received.
 */
package com.norneno.presentation.feature.sale

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.Notification
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.feature.bonus.view.BonusItemView
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.view.MenuViewImpl
import com.norneno.presentation.feature.notification.view.NotificationItemView
import com.norneno.presentation.feature.sale.view.SalesItemView
import java.io.File
import java.time.Duration
import java.util.Base64
import java.util.Date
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
import org.robolectric.shadows.ShadowDialog
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import stubs.server.StubServer
import testing.tapDrawerItem
import testing.waitOnMainLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SalesScreensTest {
    /**
     * Each test gets its own server; stopServer ends it after the test, and the URL is set before
     * every test.
     */
    private val server = StubServer().start()
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    /** Starts the app in Tallinn, taps the drawer's [type] item and waits for the list of the screen opened. */
    private fun openFromDrawer(type: MenuTypeItem): View {
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))
        // Saving the location before setup() makes the activity start with a city, which the
        // drawer screens rely on.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.tapDrawerItem(type)
        // The opened screen is the first child of the main container; it replaces the view shown
        // before the drawer tap.
        val screen = activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0)
        list = screen.findViewById(R.id.list_screen_recycler)
        // The adapter may still be null right after the tap, hence the fallback to 0 while
        // waiting.
        waitOnMainLooper { (list.adapter?.itemCount ?: 0) > 0 }
        return screen
    }

    /**
     * Works only for positions that are bound and laid out; a position off screen gives a null
     * holder and the !! throws.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> row(position: Int): T = list.findViewHolderForAdapterPosition(position)!!.itemView as T

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Checks only the view's own visibility, not whether a parent hides it.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /**
     * The description starts collapsed at height 0. A tap on the container expands it and turns
     * the arrow to 90°; a second tap collapses it and turns the arrow back to 0. settle lets the
     * animations finish.
     */
    @Test
    fun salesListTheStandInsSalesAndADescriptionExpandsAndCollapsesOnTap() {
        openFromDrawer(MenuTypeItem.SALE)
        // The last request received proves that the list was loaded from the sales endpoint.
        assertEquals("GET /sales", server.received.last())
        val sale = row<SalesItemView>(0)
        val description = sale.findViewById<TextView>(R.id.sales_item_description)
        assertEquals("Second roll half price", sale.text(R.id.sales_item_name))
        assertEquals("Every day from 12 to 16", description.text.toString())
        assertEquals(0, description.layoutParams.height)

        sale.findViewById<View>(R.id.sales_item_container).performClick()
        settle()
        assertTrue(description.layoutParams.height > 0)
        assertEquals(90f, sale.findViewById<ArrowView>(R.id.sale_arrow).rotation)

        sale.findViewById<View>(R.id.sales_item_container).performClick()
        settle()
        assertEquals(0, description.layoutParams.height)
        assertEquals(0f, sale.findViewById<ArrowView>(R.id.sale_arrow).rotation)
    }

    /**
     * The first notification has no title, so its message is shown in the title view and the text
     * view is hidden. The date is shown in dd.MM.yyyy form. Rebinding the same view with a titled
     * notification has to make the text view visible again.
     */
    @Test
    fun notificationsListTheStandInsNotificationsAMessageWithoutTitleTakingTheTitlesPlace() {
        openFromDrawer(MenuTypeItem.NOTIFICATION)
        val untitled = row<NotificationItemView>(0)
        assertEquals("Free delivery this weekend", untitled.text(R.id.item_notification_title))
        assertEquals(false, untitled.shown(R.id.item_notification_text))
        assertEquals("05.12.2026", untitled.text(R.id.item_notification_date))
        val titled = row<NotificationItemView>(1)
        assertEquals("Winter menu", titled.text(R.id.item_notification_title))
        assertEquals("Try our new warm rolls", titled.text(R.id.item_notification_text))

        // A recycled row gets its message back when it is bound with a title.
        untitled.bind(Notification("n3", Date(), "Hello", "World"))
        assertEquals("Hello", untitled.text(R.id.item_notification_title))
        assertTrue(untitled.shown(R.id.item_notification_text))
    }

    /**
     * Signed out, the list holds only the two published reviews and no send form. The answer stays
     * hidden until its button is tapped; the tap then shows the answer and hides the button, with
     * no looper settle needed.
     */
    @Test
    fun reviewsListThePublishedReviewsAndShowAnAnswerOnTap() {
        openFromDrawer(MenuTypeItem.REVIEWS)
        assertEquals(2, list.adapter!!.itemCount)
        val anonymous = row<FeedBackItemView>(0)
        assertEquals("Anonymous", anonymous.text(R.id.item_feedback_status))
        assertEquals("The soup was cold", anonymous.text(R.id.item_feedback_text))
        assertEquals(false, anonymous.shown(R.id.item_feedback_answer_button))

        val answered = row<FeedBackItemView>(1)
        assertEquals("Anna", answered.text(R.id.item_feedback_status))
        assertEquals(false, answered.shown(R.id.answer_view))
        answered.findViewById<View>(R.id.item_feedback_answer_button).performClick()
        assertTrue(answered.shown(R.id.answer_view))
        assertEquals(false, answered.shown(R.id.item_feedback_answer_button))
        assertEquals("Thank you, Anna!", answered.text(R.id.item_feedback_answer))
    }

    /**
     * Signed in, row 0 is the send form. The test waits until it preselects order #1002, fills the
     * text, rates positive, attaches a photo and sends. The server receives the review, the new
     * review appears with a viewable image, and the form then has no order left. Its selector
     * offers to go to the menu, and accepting opens the menu screen.
     */
    @Test
    fun aSignedInUserSendsAReviewWithAPhotoSeesItAndWithNoOrderLeftIsOfferedTheMenu() {
        // The session id must exist before the activity starts, so the form is shown and the
        // orders request is made as a signed-in user.
        SessionStore.setSessionId("s1")
        openFromDrawer(MenuTypeItem.REVIEWS)
        val form = row<SendFeedbackItemView>(0)
        waitOnMainLooper { form.text(R.id.item_send_feedback_select_order).startsWith("Order #1002 (") }
        form.findViewById<View>(R.id.item_write_feedback_container).performClick()
        assertTrue(form.shown(R.id.item_send_feedback_container))
        // Both rating buttons read, chosen or not: no text in its background's colour.
        val ratings = listOf(R.id.item_send_feedback_positive, R.id.item_send_feedback_negative).map { form.findViewById<TextView>(it) }
        // Compares each button's text colour with the fill colour of its current background state.
        // A background with no fill counts as transparent, so a visible colour always passes.
        fun readable() = ratings.all { it.currentTextColor != ((it.background.current as GradientDrawable).color?.defaultColor ?: Color.TRANSPARENT) }
        assertTrue(readable())
        ratings[0].performClick()
        assertTrue(readable())
        form.findViewById<TextView>(R.id.item_send_feedback_text).text = "Great rolls"

        form.findViewById<View>(R.id.item_send_feedback_image).performClick()
        // The image tap must start a GET_CONTENT request for a result; the same intent is used
        // below to deliver the reply.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A temporary three-byte file stands for the picked photo; the encoding asserted below is
        // built from the same bytes.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        form.findViewById<View>(R.id.item_send_feedback_send).performClick()
        // The send has completed once the list reaches four rows, with the new review placed right
        // under the form.
        waitOnMainLooper { list.adapter!!.itemCount == 4 }
        val sent = server.reviews.all.last()
        // Each listed JSON field is read as a string and compared in order: text, rating, order id
        // and session.
        assertEquals(listOf("Great rolls", "positive", "1002", "s1"), listOf("text", "status", "order_id", "session").map { sent[it].asString })
        // The photo arrives as a data URL with a JPEG type and base64 of the exact file bytes.
        assertEquals("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(byteArrayOf(1, 2, 3)), sent["image_url"].asString)
        settle()
        val mine = row<FeedBackItemView>(1)
        assertEquals("Great rolls", mine.text(R.id.item_feedback_text))
        mine.findViewById<View>(R.id.item_feedback_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the image opens a fragment under the tag "image_url", which the test finds after
        // one idle of the main looper.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("image_url") is e5.ImageViewer.Page)

        // Row 0 is looked up again because the list was refreshed after the send, and the old
        // reference may no longer be bound.
        val emptied = row<SendFeedbackItemView>(0)
        // The only reviewable order has just been used, so the selector falls back to the
        // no-orders prompt.
        waitOnMainLooper { emptied.text(R.id.item_send_feedback_select_order) == "You have no orders to review yet" }
        emptied.findViewById<View>(R.id.item_write_feedback_container).performClick()
        // With no order to choose, tapping the selector opens a confirmation dialog instead of a
        // picker.
        emptied.findViewById<View>(R.id.item_send_feedback_select_order).performClick()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Go to the menu to place an order?", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 450 ms lets the screen switch run before the container's first child is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        assertTrue(activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0) is MenuViewImpl)
    }

    /**
     * Balance is sum minus spent, as in row 0: 120 − 20 = 100. Only the second report shows an
     * availability line. The expiry line covers the four states: a date, no expiry, spent and
     * expired.
     */
    @Test
    fun theProfileListsTheBonusHistoryWithBalanceAvailabilityAndExpiry() {
        // The profile's bonus history is loaded only with a session, so the id is set before the
        // screen opens.
        SessionStore.setSessionId("s1")
        val screen = openFromDrawer(MenuTypeItem.PROFILE)
        assertEquals("Profile", screen.findViewById<Toolbar>(R.id.plain_screen_toolbar).title.toString())
        val rows = (0 until 4).map { row<BonusItemView>(it) }
        assertEquals(listOf("100", "30", "0", "40"), rows.map { it.text(R.id.itemBonusCost) })
        assertEquals(listOf("Order #1002", "120", "20"), listOf(R.id.itemBonusType, R.id.itemBonusSum, R.id.itemBonusSumExpended).map { rows[0].text(it) })
        assertEquals(listOf(false, true, false, false), rows.map { it.shown(R.id.itemBonusDateAvailable) })
        assertEquals("Available from 01.06.2030", rows[1].text(R.id.itemBonusDateAvailable))
        assertEquals(listOf("Expires on 01.01.2030", "No expiry", "Spent", "Expired"), rows.map { it.text(R.id.itemBonusDateExpire) })
    }
}
