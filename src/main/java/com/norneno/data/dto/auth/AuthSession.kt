/*
 * Gson model for a sign-in step reply, read through three status checks.
 */
package com.norneno.data.dto.auth

import com.google.gson.annotations.SerializedName

data class AuthSession(

    @SerializedName("status")
    val status: String?,

    @SerializedName("session_id")
    val sessionId: String?,

    ) {

    /**
     * A null or empty session id counts as failure.
     */
    fun isSuccess() = sessionId?.isNotEmpty() == true

    fun isSmsSend() = status == "sms_code_send"

    fun isCallWaiting() = status == "call_waiting"
}
