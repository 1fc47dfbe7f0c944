/*
 * Describes a pickup branch from JSON, overriding the BaseBranch members and adding address,
 * coordinates and preparation time.
 */
package com.norneno.data.dto

import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.locations.CityCurrency
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PickupAddress(
    @SerializedName("id") override val id: Int,
    @SerializedName("branch_id") override val branchId: Int,
    @SerializedName("chain_id") override val chainId: Int,
    @SerializedName("name") override val name: String,
    @SerializedName("phone") override val phone: String,
    @SerializedName("work_time") override val workTime: WorkTime?,
    @SerializedName("currency") override var cityCurrency: CityCurrency?,
    @SerializedName("account_id") override val accountId: Int,
    @SerializedName("address") val address: String,
    @SerializedName("longitude") val longitude: Float?,
    @SerializedName("latitude") val latitude: Float?,
    @SerializedName("preparation_time") val preparationTime: String
) : BaseBranch(), Serializable {
    /**
     * With address "Main St 5" and name "Center" this gives "Main St 5, Center" when withComma is
     * true, else "Main St 5 (Center)".
     */
    fun getShowingPickupAddress(withComma: Boolean = false): String {
        return if (withComma) {
            "$address, $name"
        } else {
            "$address ($name)"
        }
    }

    fun isInitedCoordinates(): Boolean {
        // The inner returns leave the whole function: a null or non-positive latitude or longitude
        // gives false, so both must be above zero for true.
        return latitude?.let {
            return it > 0.0f && longitude?.let {
                return it > 0.0f
            } ?: false
        } ?: false
    }
}
