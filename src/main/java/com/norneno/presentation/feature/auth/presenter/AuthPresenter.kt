package com.norneno.presentation.feature.auth.presenter

import a2.ApiRequest
import a2.NorneNoController
import android.content.Context
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession
import com.norneno.data.ws.request.SendCodeRequest
import com.norneno.data.ws.request.SignInRequest
import com.norneno.domain.App
import dialog.addAction
import m2.showDialog
import navigation.Router
import navigation.Screens
import q1.SessionStore
import v3.AuthState
import v3.AuthView
import v3.CodeType
import x1.CallbackBuilder

/**
 * Feeds the code screen for [authDto]'s phone. When [session] says the code went, the code entry
 * shows with its timer; else the registration fields come first and sending them asks for the code.
 * A right code keeps the session and opens the profile in place of the sign-in screens.
 */
class AuthPresenter(
    private val view: AuthView,
    private val authDto: AuthDto,
    private val session: AuthSession,
    private val context: Context,
    private val router: Router
) {
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setAuthDto(authDto)
        // SMS only when the session says the SMS went; any other case, a waited call included,
        // counts as a call.
        view.setAuthType(if (session.isSmsSend()) CodeType.SMS else CodeType.CALL)
        view.setAuthListener(::onAuth)
        // A code sent either way opens the PIN entry with its timer; otherwise the registration
        // state stays.
        if (isCodeSent(session)) {
            view.setState(AuthState.PIN)
            view.startTimer()
        }
    }

    private fun isCodeSent(session: AuthSession) = session.isSmsSend() || session.isCallWaiting()

    private fun onAuth(dto: AuthDto) = when {
        // Once signed in, the code screen is left and the profile opened.
        SessionStore.isAuthorized() -> {
            router.back()
            router.open(Screens.profileScreen(), true)
        }
        // No code yet: dto carries the registration data and asks for one; the PIN state follows
        // only if the server says it was sent.
        dto.code == null -> send(SendCodeRequest(dto)) { if (isCodeSent(it)) view.setState(AuthState.PIN) }
        else -> send(SignInRequest(dto)) {
            // A refused sign-in keeps the state, with no dialog.
            if (it.isSuccess()) {
                // The session id is stored before SUCCESS, so a later onAuth takes the signed-in
                // branch.
                SessionStore.setSessionId(it.sessionId)
                view.setState(AuthState.SUCCESS)
            }
        }
    }

    private fun send(request: ApiRequest<AuthSession>, done: (AuthSession) -> Unit) {
        view.showLoading()
        norneNoController.execute(request, CallbackBuilder<AuthSession>().apply {
            onSuccess {
                view.hideLoading()
                done(it)
            }
            onError {
                view.hideLoading()
                // Only a failed code send stops the timer; a failed sign-in leaves it running.
                if (request is SendCodeRequest) view.stopTimer()
                context.showDialog(it.message.orEmpty()) { addAction {} }
            }
        })
    }
}
