package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.geolocation.GeoAddress

/** The address as the server saved it, with its id. */
data class AddressResponse(@SerializedName("address") val address: Address)

/**
 * [addresses] is null when the server sends no list.
 */
data class AddressSearchResponse(@SerializedName("addresses") val addresses: List<GeoAddress>?)
