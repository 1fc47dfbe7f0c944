/*
 * All requests go through send(), which shows the loading state, hides it on either outcome, and
 * on failure only logs. attach() must run first, so the controller is injected before any listener
 * fires. Listeners set there refresh the documents, mail the user's data, or delete it.
 */
package com.norneno.presentation.feature.aboutApp.presenter

import a2.ApiRequest
import a2.NorneNoController
import com.crashlytics.CrashlyticsManager
import com.norneno.data.ws.request.DocumentsRequest
import com.norneno.data.ws.request.PersonalDataDeleteRequest
import com.norneno.data.ws.request.PersonalDataDownloadRequest
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.domain.App
import contract.AboutAppContract
import q1.SessionStore
import x1.CallbackBuilder

/**
 * Feeds the about-the-app screen with the server's documents, and sends the signed-in user's
 * requests to mail or to delete their data; once the data is deleted the session ends.
 */
class AboutAppPresenter(private val view: AboutAppContract) {
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setRefreshListener { load() }
        // Mailing the data needs no follow-up, so its success callback is empty.
        view.setEmailListener { email -> send(PersonalDataDownloadRequest(email)) {} }
        view.setDeleteDataListener {
            send(PersonalDataDeleteRequest()) {
                // Runs only after the server confirms the deletion; a failed request leaves the
                // session as it was.
                SessionStore.clear()
                load()
            }
        }
        load()
    }

    /**
     * The documents go straight to the view's showDocuments.
     */
    private fun load() = send(DocumentsRequest(), view::showDocuments)

    private fun <T> send(request: ApiRequest<T>, done: (T) -> Unit) {
        view.showLoading()
        norneNoController.execute(request, CallbackBuilder<T>().apply {
            onSuccess {
                view.hideLoading()
                done(it)
            }
            onError {
                view.hideLoading()
                CrashlyticsManager.logThrowable(it)
            }
        })
    }
}
