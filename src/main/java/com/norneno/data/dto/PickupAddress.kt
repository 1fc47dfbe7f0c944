package com.norneno.data.dto

import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.locations.CityCurrency
import json.JsonName
import java.io.Serializable

data class PickupAddress(
    @JsonName("id") override val id: Int,
    @JsonName("branch_id") override val branchId: Int,
    @JsonName("chain_id") override val chainId: Int,
    @JsonName("name") override val name: String,
    @JsonName("phone") override val phone: String,
    @JsonName("work_time") override val workTime: WorkTime?,
    @JsonName("currency") override var cityCurrency: CityCurrency?,
    @JsonName("account_id") override val accountId: Int,
    @JsonName("address") val address: String,
    @JsonName("longitude") val longitude: Float?,
    @JsonName("latitude") val latitude: Float?,
    @JsonName("preparation_time") val preparationTime: String
) : BaseBranch(), Serializable {
    /**
     * With a comma this gives "address, name"; without one it gives "address (name)".
     */
    fun getShowingPickupAddress(withComma: Boolean = false): String {
        return if (withComma) {
            "$address, $name"
        } else {
            "$address ($name)"
        }
    }

    /**
     * Treats zero or negative coordinates as unset, so a point west of Greenwich or south of the
     * equator also counts as not initialised.
     */
    fun isInitedCoordinates(): Boolean {
        return latitude?.let {
            return it > 0.0f && longitude?.let {
                return it > 0.0f
            } ?: false
        } ?: false
    }
}
