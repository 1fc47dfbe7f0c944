package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.ws.response.MenuResponse

/** The menu of the branch that serves [cityId]. */
class MenuRequest(private val cityId: Int?) : ApiRequest<MenuResponse>(MenuResponse::class.java) {
    override val path = "menu"

    /**
     * cityId may be null and goes into the query map as given.
     */
    override fun query() = mapOf("city_id" to cityId)
}
