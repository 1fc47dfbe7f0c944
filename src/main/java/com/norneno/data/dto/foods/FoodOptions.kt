/*
 * Display flags of a food item, read by Gson from the options JSON; each is false by default.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

data class FoodOptions(
    @SerializedName("recommend")
    val recommend: Boolean = false,
    @SerializedName("hide_cost_if_zero")
    val hideCostIfZero: Boolean = false,
    @SerializedName("only_informing")
    val onlyInforming: Boolean = false,
)
