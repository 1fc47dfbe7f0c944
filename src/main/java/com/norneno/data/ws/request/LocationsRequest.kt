package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.ws.response.LocationsResponse

/** The countries the shop works in, with their cities. */
class LocationsRequest : ApiRequest<LocationsResponse>(LocationsResponse::class.java) {
    /**
     * Takes no query or body; the path alone names what is fetched.
     */
    override val path = "locations"
}
