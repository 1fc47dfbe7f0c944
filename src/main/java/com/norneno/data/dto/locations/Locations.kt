/*
 * Describes where the shop works, as Gson reads it: countries hold their cities, and each city
 * holds its pickup addresses.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.settings.RegionalSettings

data class Country(
    @SerializedName("zone") val zone: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("cities") val cityList: List<City>? = null,
)

/**
 * Latitude and longitude arrive as strings and must be parsed before they can be used as numbers.
 */
data class City(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("latitude") val latitude: String? = null,
    @SerializedName("longitude") val longitude: String? = null,
    @SerializedName("pickup_addresses") val pickupAddresses: List<PickupAddress>? = null,
)

data class District(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
)

/**
 * A branch carries its phone, its work hours and the regional settings that set its payments,
 * order form and pickup terms.
 */
data class Branch(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("chain_id") val chainId: Int = 0,
    @SerializedName("work_time") val workTime: WorkTime? = null,
    @SerializedName("regional_settings") val regionalSettings: RegionalSettings? = null,
)
