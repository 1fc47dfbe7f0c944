/*
 * The server's list of the countries the shop works in, read by Gson.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.locations.Country

data class LocationsResponse(
    @SerializedName("countries") val countries: List<Country>?,
)
