package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

/** A menu category with its foods. */
data class CategoryFood(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("foods") val foods: List<Food> = emptyList(),
)
