package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.ws.response.SettingsResponse

/** The app's settings the server decides: look, prices and images. */
class SettingsRequest : ApiRequest<SettingsResponse>(SettingsResponse::class.java) {
    /**
     * Takes no query or body; the path alone names what is fetched.
     */
    override val path = "settings"
}
