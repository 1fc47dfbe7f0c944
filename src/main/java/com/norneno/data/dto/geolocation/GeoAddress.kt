package com.norneno.data.dto.geolocation

import com.google.gson.annotations.SerializedName

/** An address the server's address search found: its full text, its parts and where it is. */
data class GeoAddress(
    @SerializedName("address") val address: String,
    @SerializedName("street") val street: String?,
    @SerializedName("house") val house: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
)
