/*
 * Carries the values that come with an error response, which Gson fills from the JSON names given
 * in each SerializedName.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

data class VariablesError(
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("id") val userId: String?,
    @field:SerializedName("phone") val phone: String?,
    @field:SerializedName("seconds") val seconds: String?,
    @field:SerializedName("stock_count") val stockCount: Int = 0,
    @field:SerializedName("need_count") val needCount: Int = 0
)
