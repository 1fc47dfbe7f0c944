/*
 * The server's answer about a restaurant, read by Gson from JSON: its description, phone, work
 * hours and pickup addresses.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.WorkTime

data class AboutResponse(
    @SerializedName("about") val about: About,
    @SerializedName("phone") val phone: String?,
    @SerializedName("work_time") val workTime: WorkTime?,
    @SerializedName("pickup_addresses") val pickupAddresses: List<PickupAddress>?,
)
