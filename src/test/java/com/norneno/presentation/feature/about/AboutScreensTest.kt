/*
 * Drives the About and About-app screens of MainActivity under Robolectric against a StubServer,
 * checking what each screen shows and what its taps do. Each test saves a location, builds the
 * activity, opens a drawer item through openFromDrawer, then waits on the main looper until the
 * server's answer is drawn. The View extensions walk the view tree depth-first, so texts, lookups
 * by text and rows come out in layout order, which the list assertions rely on. The server records
 * the requests it receives, the addresses data was mailed to and the deleted sessions, and the
 * tests read these after each action.
 */
package com.norneno.presentation.feature.about

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.feature.about.view.AboutViewImpl
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/**
 * The qualifiers fix the screen at 411 by 891 dp for every test, so which views are shown does not
 * vary between runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AboutScreensTest {
    private val server = StubServer().start()
    /**
     * Set by openFromDrawer; the tests read it afterwards for started intents and the
     * application's shadow.
     */
    private lateinit var activity: MainActivity

    /**
     * Runs before each test body, so the activity that openFromDrawer builds already points at
     * this test's server.
     */
    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    /** Starts the app in Tallinn and taps the drawer's [type] item; gives the screen opened. */
    private fun openFromDrawer(type: MenuTypeItem): ViewGroup {
        // City id 1 is saved before the activity starts, and the About request carries it as
        // city_id=1.
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))
        // setup() takes the activity through create, start and resume, so its views exist when the
        // drawer is tapped.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.tapDrawerItem(type)
        // The screen that is open is the first child of the main container.
        return activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0) as ViewGroup
    }

    /**
     * Pre-order walk: the view itself, then each child's subtree in turn; a group holding A (which
     * holds B) and C gives group, A, B, C.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    /**
     * Keeps only TextViews that are shown and not blank, so hidden and empty labels drop out of
     * the lists compared.
     */
    private fun View.texts() = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.filter { it.isNotBlank() }

    /**
     * Takes the first match in tree order and throws when no TextView has exactly that text.
     */
    private fun View.find(text: String) = all().first { it is TextView && it.text.toString() == text }

    /**
     * Climbs from the label through its parents to the nearest TextInputView, the row that takes
     * the click; it throws if there is none.
     */
    private fun View.row(title: String) = generateSequence(find(title)) { it.parent as? View }.first { it is TextInputView }

    /**
     * Presses the positive button of the dialog opened last and gives that dialog back.
     */
    private fun confirm(): AlertDialog = (ShadowDialog.getLatestDialog() as AlertDialog).apply { getButton(DialogInterface.BUTTON_POSITIVE).performClick() }

    @Test
    fun aboutShowsTheStandInsPhoneAddressesHoursAndTextAndDials() {
        val screen = openFromDrawer(MenuTypeItem.ABOUT) as AboutViewImpl
        // The phone appears only once the server's answer has been drawn.
        waitOnMainLooper { "+372 600 1234" in screen.texts() }
        assertEquals("GET /about?city_id=1", server.received.last())
        val texts = screen.texts()
        // Only the first nine and the last five texts are fixed; the weekdays in between are not
        // checked.
        assertEquals(listOf("+372 600 1234", "Pickup addresses", "Old Town", "Viru 5", "Harbour", "Sadama 25", "Opening hours", "Monday", "10:00 - 22:00"), texts.take(9))
        assertEquals(listOf("Saturday", "Open 24 hours", "Sunday", "Closed", "About us"), texts.takeLast(5))
        // The screen has exactly one WebView; its shadow gives back the HTML that was last loaded
        // into it.
        val page = shadowOf(screen.all().filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL.data
        // Only the end of the page is fixed: the style block followed by the server's paragraph.
        assertTrue(page, page.endsWith("<style>body { margin: 0;  color: #212121; background-color: #FFFFFF;} p { font-size: 14px; }</style><p>Fresh sushi since 2010.</p>"))

        // The click listener sits on the label's parent, not on the label.
        val phone = screen.find("+372 600 1234").parent as View
        phone.performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so a later call sees only
        // newer starts.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+372 600 1234", dial.data.toString())

        // With no app to dial or to show a route: the dial error is only logged, the route one is told.
        shadowOf(activity.application).checkActivities(true)
        phone.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
        (screen.find("Old Town").parent.parent.parent as View).performClick()
        assertEquals("No app can show the route.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aboutAppListsDocumentsAndVersionAndLetsASignedInUserMailOrDeleteTheirData() {
        // A session id is set before the screen opens, so the screen treats the user as signed in
        // and lists the data actions.
        SessionStore.setSessionId("s1")
        val screen = openFromDrawer(MenuTypeItem.ABOUT_APP)
        waitOnMainLooper { "Documents" in screen.texts() }
        assertEquals(listOf("Documents", "Privacy policy", "Terms of use", "RULES", "App", "Write to support", "v7.4.7",
            "Your data", "Send me my data", "Delete all my data"), screen.texts())

        screen.row("Send me my data").performClick()
        val mail = ShadowDialog.getLatestDialog()
        // The mail dialog holds exactly one EditText; single() fails if that changes.
        mail.window!!.decorView.all().filterIsInstance<EditText>().single().setText("me@example.com")
        confirm()
        // The request is sent in the background, so the test waits until the server has recorded
        // it.
        waitOnMainLooper { server.dataSentTo.isNotEmpty() }
        assertEquals(listOf("me@example.com"), server.dataSentTo)

        screen.row("Delete all my data").performClick()
        confirm()
        // Deleting removes the data section from the screen once the server has answered.
        waitOnMainLooper { "Your data" !in screen.texts() }
        // The session deleted on the server is the one set at the start, and afterwards
        // SessionStore no longer counts the user as signed in.
        assertEquals(listOf("s1"), server.deletedSessions)
        assertFalse(SessionStore.isAuthorized())
    }
}
