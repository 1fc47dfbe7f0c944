/*
 * attach() injects the controller, makes pull-to-refresh call load(), then loads once; injection
 * has to happen before the first load. Each load asks for the current city's data, passing a null
 * id when no city is set. On success, the same pickup addresses feed both the text and the map.
 */
package com.norneno.presentation.feature.about.presenter

import a2.NorneNoController
import com.crashlytics.CrashlyticsManager
import com.norneno.data.ws.request.AboutRequest
import com.norneno.data.ws.response.AboutResponse
import com.norneno.domain.App
import contracts.AboutView
import q1.AppConfig
import x1.CallbackBuilder

/** Feeds the about screen from the server: phone, pickup addresses, opening hours and the company text. */
class AboutPresenter(private val view: AboutView) {
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setRefreshListener { load() }
        load()
    }

    private fun load() {
        view.showProgress()
        norneNoController.execute(AboutRequest(AppConfig.currentCity()?.id), CallbackBuilder<AboutResponse>().apply {
            onSuccess {
                view.hideProgress()
                view.showAbout(it.about, it.phone, it.workTime?.daysGlued, it.pickupAddresses)
                view.showPickupAddressesOnMap(it.pickupAddresses)
            }
            onError {
                // On failure the spinner is hidden and the error only logged, so the screen keeps
                // what it showed before.
                view.hideProgress()
                CrashlyticsManager.logThrowable(it)
            }
        })
    }
}
