/*
 * Checks under Robolectric that starting the application stores the API level, counts launches
 * and, on a later start, fetches settings from a stub server. The runner has already created the
 * application before the test body runs, with no server URL set, so the currency symbol is still
 * empty. The test then points preferences at the stub and calls onCreate again by hand.
 */
package com.norneno.domain

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import q1.AppConfig
import q1.AppPreferences
import stubs.server.StubServer
import testing.waitOnMainLooper

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startSavesVersionCountsLaunchesAndRefreshesSettingsFromTheServer() {
        val app = RuntimeEnvironment.getApplication() as App
        assertEquals(app, App.instance)
        assertEquals(28, AppPreferences.getSavedApiLevel())
        assertEquals(1, AppConfig.getLaunchCount())
        assertEquals("", AppConfig.currencySymbol())

        // A second start counts again and now refreshes the settings through the injected service.
        val server = StubServer().start()
        // The URL must be stored before onCreate, because that call is what issues the settings
        // request.
        AppPreferences.setServerUrl(server.url)
        app.onCreate()
        assertEquals(2, AppConfig.getLaunchCount())
        // The settings arrive asynchronously, so the test polls the main looper until the symbol
        // is filled instead of asserting at once.
        waitOnMainLooper { AppConfig.currencySymbol().isNotEmpty() }
        server.stop()
        // The second start is expected to send exactly one GET for the settings.
        assertEquals(listOf("GET /settings"), server.received)
        assertEquals("₽", AppConfig.currencySymbol())
        assertEquals("#D32F2F", AppPreferences.getMainColor())
    }
}
