package com.norneno.data.dto

import ha.c_2

/**
 * stockCount and needCount fall back to 0 when they are not supplied.
 */
data class VariablesError(
    @field:c_2("name") val name: String?,
    @field:c_2("id") val userId: String?,
    @field:c_2("phone") val phone: String?,
    @field:c_2("seconds") val seconds: String?,
    @field:c_2("stock_count") val stockCount: Int = 0,
    @field:c_2("need_count") val needCount: Int = 0
)
