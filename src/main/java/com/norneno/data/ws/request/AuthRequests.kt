package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession

/**
 * Asks for a sign-in code for the phone, by the way [AuthDto.type] names (a call when none); a new
 * phone is registered with the name, birthday and gender sent. The answer's status tells how the
 * code went, or that the phone needs registering first.
 */
class SendCodeRequest(private val authDto: AuthDto) : ApiRequest<AuthSession>(AuthSession::class.java) {
    override val path = "auth/code"
    override val method = "POST"

    /**
     * The same AuthDto goes to auth/code and auth/session; the path decides which of its fields
     * count.
     */
    override fun body(): Any = authDto
}

/** Checks the code sent to the phone; a right one opens a session. */
class SignInRequest(private val authDto: AuthDto) : ApiRequest<AuthSession>(AuthSession::class.java) {
    override val path = "auth/session"
    override val method = "POST"

    override fun body(): Any = authDto
}
