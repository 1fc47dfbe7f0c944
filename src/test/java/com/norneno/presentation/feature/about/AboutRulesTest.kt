/*
 * Tests the about-screen views, each inflated from its layout in a themed activity context.
 * ScheduleView is checked for day rows, AboutCardView for divider handling, and
 * PickupAddressesView for its map arrow and click report. AboutAppView is checked for its
 * documents list and its support mail message. Tests that change the default locale or time zone
 * restore it in finally. The mail test reads the text of the intent started by the click and
 * checks which device and account details it carries.
 */
package com.norneno.presentation.feature.about

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.data.ws.response.DocumentsResponse.Document
import com.norneno.presentation.feature.aboutApp.AboutAppView
import com.norneno.presentation.feature.about.view.AboutCardView
import com.norneno.presentation.feature.about.view.PickupAddressesView
import com.norneno.presentation.feature.about.view.ScheduleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import q1.SessionStore
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AboutRulesTest {
    /**
     * A created activity is wrapped with the app theme, so the inflated views get an activity
     * context and themed attributes.
     */
    private val context = ContextThemeWrapper(Robolectric.buildActivity(Activity::class.java).create().get(), R.style.AppTheme)

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null) as T

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun scheduleRowNamesTheDayFromMondayCapitalisedAndTellsAllDayAndClosedDays() {
        val locale = Locale.getDefault()
        // The default locale is switched so day names come out in that language. Indexes 0, 5 and
        // 6 map to Monday, Saturday and Sunday, and the names are capitalised.
        Locale.setDefault(Locale("ru"))
        try {
            val rows = listOf(TimePeriod("10:00", "22:00"), TimePeriod("00:00", "24:00"), TimePeriod("09:00", null))
                .zip(listOf(0, 5, 6)) { day, index -> inflate<ScheduleView>(R.layout.about_schedule).apply { bindDay(index, day) } }
            assertEquals(listOf("Понедельник", "Суббота", "Воскресенье"), rows.map { it.text(R.id.about_week_day) })
            // The period 00:00 to 24:00 reads "Open 24 hours", and a period with a null end reads
            // "Closed".
            assertEquals(listOf("10:00 - 22:00", "Open 24 hours", "Closed"), rows.map { it.text(R.id.about_work_time) })
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun cardHidesOnlyTheDividerOfARefreshableLastRow() {
        val card = inflate<AboutCardView>(R.layout.about_card_group)
        // Calling updateLastChild on an empty card must not fail.
        card.updateLastChild()
        val rows = List(2) { inflate<ScheduleView>(R.layout.about_schedule).also(card::addContent) }
        card.updateLastChild()
        // Only the last schedule row hides its divider.
        assertEquals(listOf(true, false), rows.map { it.shown(R.id.about_divider) })

        val last = inflate<ScheduleView>(R.layout.about_schedule)
        card.addContent(last)
        // When a plain View is last, the schedule row before it keeps its divider, because
        // updateLastChild only acts on a last child that is a refreshable row.
        card.addContent(View(context))
        card.updateLastChild()
        assertEquals(true, last.shown(R.id.about_divider))
    }

    @Test
    fun addressRowShowsItsArrowOnlyWithBothCoordinatesAndReportsItsLastBinding() {
        val row = inflate<PickupAddressesView>(R.layout.about_pickup_address)
        // A latitude without a longitude hides the arrow.
        row.bindAddress("Old Town", "Viru 5", 59.4f, null, null)
        assertEquals(false, row.shown(R.id.about_address_arrow))
        row.bindAddress("Harbour", "Sadama 25", 59.4f, 24.7f, "+372 600 1235")
        assertEquals(true, row.shown(R.id.about_address_arrow))

        val picked = mutableListOf<List<Any?>>()
        row.addressListener = { title, address, latitude, longitude, phone -> picked += listOf(title, address, latitude, longitude, phone) }
        // The click reports the values from the latest bindAddress call, not the first.
        row.performClick()
        assertEquals(listOf(listOf("Harbour", "Sadama 25", 59.4f, 24.7f, "+372 600 1235")), picked)
    }

    /**
     * Takes the section at the given index in the about container and returns its group of item
     * rows.
     */
    private fun AboutAppView.section(index: Int) = findViewById<ViewGroup>(R.id.about_app_container).getChildAt(index).findViewById<ViewGroup>(R.id.title_list_items)

    @Test
    fun documentsLeaveOutEntriesWithoutIdOrLinkAndOnlyTheListsLastEntryDropsItsDivider() {
        val view = inflate<AboutAppView>(R.layout.screen_about_app)
        // The entry with a null id and the entry with a null link are both dropped, leaving two
        // rows.
        val documents = listOf(Document("PRIVACY", "https://a"), Document(null, "https://b"), Document("TERMS", "https://c"), Document("RULES", null))
        view.showDocuments(DocumentsResponse(DocumentsResponse.Data(null, documents)))
        val rows = view.section(0).let { group -> List(group.childCount, group::getChildAt) }
        assertEquals(listOf("Privacy policy", "Terms of use"), rows.map { it.text(R.id.text_input_title) })
        // Both shown rows keep their dividers, because the list's last entry, the one that would
        // drop its divider, was itself left out.
        assertEquals(listOf(true, true), rows.map { it.shown(R.id.title_list_item_divider) })
        // With no mail address, the second section holds only the version row.
        assertEquals(listOf("v7.4.7"), List(view.section(1).childCount) { view.section(1).getChildAt(it).text(R.id.text_input_title) })
    }

    @Test
    fun supportMailTellsTheDeviceTheGmtTimeAndTheAccountButNeverTheSessionOrToken() {
        val app = RuntimeEnvironment.getApplication()
        // Builds a fresh screen with a mail address, clicks the first row of the second section,
        // and returns the text of the intent that the click started.
        fun message(): String {
            val view = inflate<AboutAppView>(R.layout.screen_about_app)
            view.showDocuments(DocumentsResponse(DocumentsResponse.Data("support@example.com", null)))
            view.section(1).getChildAt(0).findViewById<View>(R.id.title_list_item_text).performClick()
            return shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        }
        val zone = TimeZone.getDefault()
        // A non-GMT zone is set so the check proves that the DateTime line is written in GMT
        // rather than local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val guest = message()
            assertTrue(guest, guest.startsWith("Device information\nVersion: 7.4.7\n") && "\nApp ID: com.NorneNo.KorkinoVashiSushi\n" in guest)
            // Before anyone signs in, no session, token or account line appears.
            assertFalse(guest, listOf("Session ID", "Token", "Account ID").any { it in guest })
            // \z requires the DateTime line to be the very end of the message. The parsed time
            // must then be within a minute of now.
            val time = Regex("\nDateTime: (\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)\\z").find(guest)!!.groupValues[1]
            val sent = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.parse(time)!!
            assertTrue(time, abs(sent.time - System.currentTimeMillis()) < 60_000)
        } finally {
            TimeZone.setDefault(zone)
        }
        SessionStore.setSessionId("session-s1")
        app.getSharedPreferences("app_preferences", 0).edit().putString("token", "token-t1").commit()
        // A session id, a token and a stored client with user_id 42 simulate a signed-in user.
        app.getSharedPreferences("session", 0).edit().putString("client", """{"user_id":"42"}""").commit()
        val signedIn = message()
        // The account line comes from user_id and sits just before DateTime. The session id and
        // token values still never appear.
        assertTrue(signedIn, "\nAccount ID: 42\nDateTime: " in signedIn && listOf("session-s1", "token-t1").none { it in signedIn })
    }
}
