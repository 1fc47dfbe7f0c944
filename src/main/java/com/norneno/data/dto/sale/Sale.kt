package com.norneno.data.dto.sale

import com.google.gson.annotations.SerializedName

/** A sale (special offer) of the shop. */
data class Sale(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("image") val imageUrl: String? = null,
) {
    /** Whether the description is shown expanded. */
    var isShowDetail: Boolean = false
}
