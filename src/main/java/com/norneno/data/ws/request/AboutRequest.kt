package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.ws.response.AboutResponse

/** What the restaurant serving [cityId] tells about itself. */
class AboutRequest(private val cityId: Int?) : ApiRequest<AboutResponse>(AboutResponse::class.java) {
    override val path = "about"

    /**
     * cityId may be null and goes into the query map as given.
     */
    override fun query() = mapOf("city_id" to cityId)
}
