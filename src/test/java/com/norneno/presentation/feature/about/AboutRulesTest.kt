package com.norneno.presentation.feature.about

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.presentation.feature.about.view.AboutCardView
import com.norneno.presentation.feature.about.view.PickupAddressesView
import com.norneno.presentation.feature.about.view.ScheduleView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AboutRulesTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null) as T

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun scheduleRowNamesTheDayFromMondayCapitalisedAndTellsAllDayAndClosedDays() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("ru"))
        try {
            val rows = listOf(TimePeriod("10:00", "22:00"), TimePeriod("00:00", "24:00"), TimePeriod("09:00", null))
                .zip(listOf(0, 5, 6)) { day, index -> inflate<ScheduleView>(R.layout.about_schedule).apply { bindDay(index, day) } }
            assertEquals(listOf("Понедельник", "Суббота", "Воскресенье"), rows.map { it.text(R.id.about_week_day) })
            assertEquals(listOf("10:00 - 22:00", "Open 24 hours", "Closed"), rows.map { it.text(R.id.about_work_time) })
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun cardHidesOnlyTheDividerOfARefreshableLastRow() {
        val card = inflate<AboutCardView>(R.layout.about_card_group)
        card.updateLastChild()
        val rows = List(2) { inflate<ScheduleView>(R.layout.about_schedule).also(card::addContent) }
        card.updateLastChild()
        assertEquals(listOf(true, false), rows.map { it.shown(R.id.about_divider) })

        val last = inflate<ScheduleView>(R.layout.about_schedule)
        card.addContent(last)
        card.addContent(View(context))
        card.updateLastChild()
        assertEquals(true, last.shown(R.id.about_divider))
    }

    @Test
    fun addressRowShowsItsArrowOnlyWithBothCoordinatesAndReportsItsLastBinding() {
        val row = inflate<PickupAddressesView>(R.layout.about_pickup_address)
        row.bindAddress("Old Town", "Viru 5", 59.4f, null, null)
        assertEquals(false, row.shown(R.id.about_address_arrow))
        row.bindAddress("Harbour", "Sadama 25", 59.4f, 24.7f, "+372 600 1235")
        assertEquals(true, row.shown(R.id.about_address_arrow))

        val picked = mutableListOf<List<Any?>>()
        row.addressListener = { title, address, latitude, longitude, phone -> picked += listOf(title, address, latitude, longitude, phone) }
        row.performClick()
        assertEquals(listOf(listOf("Harbour", "Sadama 25", 59.4f, 24.7f, "+372 600 1235")), picked)
    }
}
