package com.norneno.domain

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q1.AppConfig
import q1.AppPreferences

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startInjectsSavesVersionAndCountsTheLaunch() {
        val app = RuntimeEnvironment.getApplication() as App
        assertEquals(app, App.instance)
        assertEquals(28, AppPreferences.getSavedApiLevel())
        assertEquals(1, AppConfig.getLaunchCount())
        // A second start counts again and now refreshes data through the injected service.
        app.onCreate()
        assertEquals(2, AppConfig.getLaunchCount())
    }
}
