package com.norneno.data.dto.geolocation

/** A point on the map. */
data class GeoCoordinates(val latitude: Double, val longitude: Double)
