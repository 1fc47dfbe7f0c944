/*
 * Sets up process-wide state when the application starts. It publishes itself as instance,
 * configures logging and crash reporting, sends Rx errors to a handler that drops them, installs
 * an uncaught-exception handler, and then injects its own fields through two injectors. The order
 * matters: changeVersionManager and updateDataService are lateinit, so checkAppVersion and
 * updateDataIfNeeded can only run after the inject calls. The AppComponent is built lazily and
 * cached, so getAppComponent can be called before onCreate and returns the same object afterwards.
 */
package com.norneno.domain

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import common.AppExceptionHandler
import basket.Basket
import components.ComponentHolder
import di.AppComponent
import di.AppComponentBuilder
import info.AppInfo
import logging.LoggerInitializer
import module.AppModule
import q1.AppConfig
import q1.AppPreferences
import rx.RxErrorHandler
import scope.FirstScope
import scope.ScopeHolder
import scope.SecondScope
import service.UpdateDataService
import startup.AppInitializer
import version.ChangeVersionManager

class App : Application() {

    /**
     * Null until getAppComponent first runs; that call builds the component once and keeps it
     * here.
     */
    private var appComponent: AppComponent? = null
    /**
     * Nothing here assigns it; it must be set by injection before updateDataIfNeeded reads it, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var updateDataService: UpdateDataService
    lateinit var changeVersionManager: ChangeVersionManager
    private val scopeHolder: ScopeHolder<SecondScope> = ScopeHolder.create()

    override fun onCreate() {
        super.onCreate()

        instance = this
        LoggerInitializer.init(this)
        setupCrashlytics()
        // The handler has an empty body, so every error routed here is dropped silently.
        RxErrorHandler.setErrorHandler { ignoreError(it) }
        Thread.setDefaultUncaughtExceptionHandler(AppExceptionHandler(this))
        getAppComponent().inject(this)
        ComponentHolder.get().inject(this)

        // Must follow the inject calls because it reads the lateinit changeVersionManager.
        checkAppVersion()

        AppPreferences.setFirstLaunch(true)
        AppPreferences.setLogsEnabled(false)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        updateDataIfNeeded()

        AppInitializer.init(this)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * The version manager runs only when the stored version code or stored level differs from the
     * current one, and both are saved afterwards, so an unchanged pair does nothing on the next
     * start. Example: saved 41, current 42, same level gives onVersionChanged(41, false), then 42
     * is stored.
     */
    private fun checkAppVersion() {
        val currentVersion = AppInfo.getVersionCode(this)
        val savedVersion = AppPreferences.getSavedVersionCode()
        val savedApiLevel = AppPreferences.getSavedApiLevel()
        val currentApiLevel = 28

        if ((currentVersion != savedVersion) || (currentApiLevel != savedApiLevel)) {
            changeVersionManager.onVersionChanged(savedVersion, currentApiLevel != savedApiLevel)

            AppPreferences.setSavedVersionCode(currentVersion)
            AppPreferences.setSavedApiLevel(currentApiLevel)
        }
    }

    private fun setupCrashlytics() {
        val appName = resources.getString(R.string.app_name)
        val pointZone = resources.getString(R.string.point_zone)
        CrashlyticsManager.setAppName(appName, pointZone)
        CrashlyticsManager.setUserId(AppInfo.getUserId())
    }

    private fun ignoreError(e: Throwable) {}

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set here too: a host may create manifest components (the widget's receiver, which injects
        // itself in init) before onCreate.
        instance = this
        MultiDex.install(this)
    }

    fun getFirstScope(): FirstScope = scopeHolder.firstScope()

    fun getSecondScope(): SecondScope = scopeHolder.secondScope()

    private fun updateDataIfNeeded() {
        // Only a launch count of exactly zero skips the update; any other value triggers it.
        if (AppConfig.getLaunchCount() != 0) {
            updateDataService.updateData()
        }
    }

    fun getAppComponent(): AppComponent {
        // The first call builds the component with a new Basket, and every later call returns that
        // cached component.
        return appComponent ?: AppComponentBuilder.builder().appModule(AppModule(this, Basket())).build().also { appComponent = it }
    }

    companion object {
        /**
         * Assigned in both attachBaseContext and onCreate; the private setter keeps other code
         * from replacing it.
         */
        lateinit var instance: App
            private set
    }
}
