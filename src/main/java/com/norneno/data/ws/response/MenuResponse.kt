package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.delivery.DeliverySettings
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.locations.Branch
import com.norneno.data.dto.sale.Sale

/** A branch's menu: its categories with their foods, the labels, special offers, delivery terms and the foods' modifier groups. */
data class MenuResponse(
    @SerializedName("branch") val branch: Branch?,
    @SerializedName("categories") val categories: List<CategoryFood>?,
    @SerializedName("labels") val labels: List<Label>?,
    @SerializedName("special_offers") val specialOffers: List<Sale>?,
    @SerializedName("delivery") val delivery: DeliverySettings?,
    @SerializedName("modifiers_groups") val modifiersGroups: List<CategoryModifiers>? = null,
) {
    /** Every food of every category. */
    fun getItems(): List<Food>? = categories?.flatMap { it.foods }
}
