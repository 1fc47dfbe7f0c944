/*
 * Drives the app's MainActivity under Robolectric against a local StubServer to check checkout end
 * to end: adding foods from menu cards, the basket's sums, the order form's check for missing
 * fields, promo codes, paying with bonuses and the online payment web view. Before each test,
 * start points the app at the server, saves a location, grants fine location and builds the
 * activity, then waits until the menu list has items. After each test, stopServer shuts the server
 * down. The helpers walk the visible view tree for texts, take the current screen from the main
 * container and look up form inputs by model name. Each click is followed by settle or
 * waitOnMainLooper, so that work posted to the main looper runs before the assertions read the
 * views.
 */
package com.norneno.presentation.feature.basket

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import org.junit.After
import org.junit.Assert.assertEquals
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
import com.norneno.domain.App
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import stubs.server.StubServer
import testing.request
import testing.waitOnMainLooper
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The way from the menu through the basket and the order form to an order the stand-in received. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BasketCheckoutTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server.
     */
    private val server = StubServer().start()
    /**
     * Set in start; every helper reads it, and reading it before start throws.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // These three steps come before the activity is built below, so it starts with the server
        // URL, the location and the permission already in place.
        AppPreferences.setServerUrl(server.url)
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() takes the activity through create, start and resume, and makes it visible.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The predicate assumes the menu adapter is already set. fillBasket needs menu cards on
        // screen, which is why this wait is here.
        waitOnMainLooper { activity.findViewById<RecyclerView>(R.id.menu_recycler_view).adapter!!.itemCount > 0 }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Advances the main looper's clock by 500 ms by default, running tasks that were posted with
     * delays up to that point.
     */
    private fun settle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Walks the tree depth first in child order. A view that is not visible hides its whole
     * subtree, and non-text leaves add nothing. An EditText is a TextView, so its typed text is
     * included.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first visible TextView whose text equals [text] exactly, searching depth first,
     * or null if there is none.
     */
    private fun View.find(text: String): View? = when {
        visibility != View.VISIBLE -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * The screen on show is the first child of the main container; the basket, the order form and
     * the payment page all replace it.
     */
    private fun screen() = activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0)

    /** Puts the foods called [names] into the basket from their menu cards and opens the basket. */
    private fun fillBasket(vararg names: String) {
        // Only cards the RecyclerView has laid out as children are searched. A food that is off
        // screen makes first throw NoSuchElementException.
        val list = activity.findViewById<RecyclerView>(R.id.menu_recycler_view)
        names.forEach { name ->
            val card = (0 until list.childCount).map { list.getChildAt(it) }.first { it.find(name) != null }
            // The add button is found by its string resource text; the !! throws if the card shows
            // no such button.
            card.find(activity.getString(R.string.counter_to_basket))!!.performClick()
            settle()
        }
        activity.findViewById<View>(R.id.custom_menu_basket_button).performClick()
        settle()
    }

    /**
     * Every child of all_fields_group is cast to TitleListView. firstNotNullOf throws if no group
     * holds an input for [name].
     */
    private fun form(name: TextDataModelName): TextInputView = screen().let { form ->
        val groups = form.findViewById<ViewGroup>(R.id.all_fields_group)
        (0 until groups.childCount).map { groups.getChildAt(it) as TitleListView }
            .firstNotNullOf { list -> list.views.entries.firstOrNull { it.key.modelName == name }?.value?.inputView }
    }

    /**
     * With no dialog, or no message view, the chain gives null and toString() makes it "null". The
     * waits below therefore keep polling instead of throwing.
     */
    private fun latestMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()

    @Test
    fun anOrderFromTheBasketReachesTheStandIn() {
        fillBasket("Philadelphia", "California")
        val basket = screen()
        // containsAll ignores order. The failure message lists every visible text.
        assertTrue(basket.texts().toString(), basket.texts().containsAll(listOf("Philadelphia", "8 pcs", "California", "× 1", "450", "390")))
        // Sum, delivery under the free-delivery sum, total; the region's lead time and notice.
        assertTrue(basket.texts().toString(), basket.texts().containsAll(listOf("840", "150", "990", "Rolls are made to order")))

        basket.findViewById<View>(R.id.basket_checkout).performClick()
        settle()
        // Only the phone is filled in, so sending must be refused for the missing name.
        form(TextDataModelName.SENDER_PHONE).editView.setText("+372 5555 0000")
        screen().findViewById<View>(R.id.send_order).performClick()
        settle()
        assertEquals("Please fill in: Name", latestMessage())
        assertEquals(2, server.orders.size)

        form(TextDataModelName.SENDER_NAME).editView.setText("Anna")
        screen().findViewById<View>(R.id.send_order).performClick()
        waitOnMainLooper { latestMessage() == activity.getString(R.string.order_placed) }
        // orders lists the newest first (ids 1003, 1002, 1001 below), so first() is the order just
        // placed.
        val order = server.orders.first()
        assertEquals("Anna", order.getAsJsonObject("fields")["sender_name"].asString)
        // 450 + 390 = 840, plus 150 delivery, gives 990.
        assertEquals(990.0, order["total"].asDouble, 0.001)
        assertEquals("no", order.getAsJsonObject("payment")["status"].asString)
        assertEquals(listOf("1003", "1002", "1001"), server.orders.map { it["id"].asString })
    }

    @Test
    fun aKnownPromoCodeComesOffTheTotalAndAnUnknownOneIsRefused() {
        fillBasket("Philadelphia", "California")
        val edit = screen().findViewById<EditText>(R.id.basket_promo_code_edit)
        edit.setText("NOPE")
        screen().findViewById<View>(R.id.basket_promo_code_apply).performClick()
        waitOnMainLooper { latestMessage() == activity.getString(R.string.promo_unknown) }
        // A lower-case code is sent after the unknown one is refused.
        edit.setText("sushi10")
        screen().findViewById<View>(R.id.basket_promo_code_apply).performClick()
        waitOnMainLooper { screen().findViewById<View>(R.id.footer_basket_discount_group).isShown }
        settle()
        // 10 % of 840 is 84, and 840 − 84 + 150 = 906.
        assertTrue(screen().texts().toString(), screen().texts().containsAll(listOf("84", "150", "906")))
    }

    @Test
    fun aSignedInUserPaysWithTheBonusesTheStandInHolds() {
        // A later start refreshes the shop's settings, bonuses on; the user has signed in.
        App.instance.updateDataService.updateData()
        // Bonuses must be enabled before the basket opens, or the footer shows no bonus row.
        waitOnMainLooper { AppPreferences.isBonusesEnabled() }
        SessionStore.setSessionId("s1")
        fillBasket("Philadelphia", "California")
        // Of the stand-in's bonuses only 120 - 20 are available and unexpired.
        waitOnMainLooper { screen().findViewById<View>(R.id.footer_basket_bonus).isShown }
        screen().findViewById<CompoundButton>(R.id.footer_basket_bonus_switch).isChecked = true
        settle()
        // 990 − 100 bonuses = 890. The text carries a currency sign, and trim drops the padding
        // around it.
        assertEquals("890 ₽", screen().findViewById<TextView>(R.id.footer_basket_total).text.toString().trim())
    }

    /** Goes to [url] as a web view does: its client may keep it; else it is fetched, a redirect followed the same way, a page loaded. */
    private fun follow(web: NorneNoWebView, url: URL) {
        // If the client takes the URL over, nothing is fetched or loaded.
        if (shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url.toString()))) return
        // Redirects are not followed automatically; getHeaderField sends the request and reads
        // Location.
        val location = (url.openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.getHeaderField("Location")
        // A relative Location is resolved against the current URL, and each hop goes back through
        // the client.
        if (location != null) return follow(web, URL(url, location))
        // With no redirect, the page-load callbacks fire first, then the web view loads the URL.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        web.loadUrl(url.toString())
    }

    @Test
    fun anOnlinePaymentOpensThePaymentPageWhoseEndPagesCloseIt() {
        // Each pass places a new order, so first() is always that pass's order. The pass ends back
        // on the menu so the next fillBasket finds its cards.
        for (end in listOf("success", "fail")) {
            fillBasket("Philadelphia", "California")
            assertTrue(screen().texts().toString(), screen().findViewById<View>(R.id.basket_checkout) != null)
            screen().findViewById<View>(R.id.basket_checkout).performClick()
            settle()
            form(TextDataModelName.SENDER_NAME).editView.setText("Anna")
            form(TextDataModelName.SENDER_PHONE).editView.setText("+372 5555 0000")
            // Choice 2 is the one that opens the payment page, as the wait below requires.
            form(TextDataModelName.PAYMENT_TYPE).selectItem(2, true)
            screen().findViewById<View>(R.id.send_order).performClick()
            waitOnMainLooper { screen().findViewById<View>(R.id.web_payment_view) != null }
            val id = server.orders.first()["id"].asString
            // Online payment leaves the order waiting until the page reports back.
            assertEquals("waiting_for_payment", server.orders.first().getAsJsonObject("payment")["status"].asString)
            val web = screen().findViewById<NorneNoWebView>(R.id.web_payment_view)
            assertEquals("${server.url}pay/$id", shadowOf(web).lastLoadedUrl)
            // The page's link is tapped: the web view follows it, and the stand-in's redirect, through its client.
            val page = URL(shadowOf(web).lastLoadedUrl)
            // The regex takes the href of the link titled Pay or Decline, resolved against the
            // page URL; the !! throws if the page has no such link.
            follow(web, URL(page, Regex("href=\"([^\"]+)\">${if (end == "success") "Pay" else "Decline"}<").find(page.readText())!!.groupValues[1]))
            settle()
            assertEquals(activity.getString(if (end == "success") R.string.order_paid else R.string.order_payment_failed), latestMessage())
            // A declined payment leaves the status at waiting_for_payment instead of marking it
            // failed.
            assertEquals(if (end == "success") "yes" else "waiting_for_payment", server.orders.first().getAsJsonObject("payment")["status"].asString)
            assertEquals(null, screen().findViewById<View>(R.id.web_payment_view))
            activity.navigate(MenuTypeItem.MENU)
            // Elvis binds tighter than >, so a missing list or adapter counts as 0 items.
            waitOnMainLooper { activity.findViewById<RecyclerView>(R.id.menu_recycler_view)?.adapter?.itemCount ?: 0 > 0 }
        }
    }
}
