package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Look of the left menu sent by the server. */
data class ThemeSettings(
    @SerializedName("background_image") val backgroundImage: String? = null,
    @SerializedName("radius_blur") val radiusBlur: Int? = null,
)
