package com.norneno.data.dto.about

import com.google.gson.annotations.SerializedName

/** What the restaurant tells about itself. */
data class About(
    /** An HTML page whose first CSS rule gets the theme's colours. */
    @SerializedName("information") val information: String?,
)
