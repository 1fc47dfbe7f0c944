package com.norneno.presentation.feature.auth.presenter

import a2.NorneNoController
import android.content.Context
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession
import com.norneno.data.ws.request.SendCodeRequest
import com.norneno.domain.App
import dialog.addAction
import m2.showDialog
import navigation.Router
import navigation.Screens
import t3.SendCodeCounter
import views.ProgressView2
import x1.CallbackBuilder

/**
 * Sends the phone (with the referral code and captcha given) to the server, which sends a code or
 * asks for registration; either way the code screen opens. A refusal is told and the captcha renewed.
 */
class LoginPresenter(private val view: ProgressView2, private val context: Context, private val router: Router) {
    /**
     * Set by inject() in attach(), which must run before any phone is sent.
     */
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setAuthListener(::sendPhone)
    }

    private fun sendPhone(authDto: AuthDto) {
        // The same copy, with type cleared, is sent and passed to the code screen, so both work
        // with the same data.
        val sent = authDto.copy(type = null)
        view.showProgress()
        norneNoController.execute(SendCodeRequest(sent), CallbackBuilder<AuthSession>().apply {
            onSuccess {
                view.hideProgress()
                // The counter is reset only after a successful send.
                SendCodeCounter.count = 0
                router.open(Screens.codeScreen(sent, it), false)
            }
            onError {
                view.hideProgress()
                // Every failure renews the captcha before the dialog shows.
                view.resetCaptcha()
                context.showDialog(it.message.orEmpty()) { addAction {} }
            }
        })
    }
}
