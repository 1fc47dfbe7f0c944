package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

/** The addresses of the payment page that close it: any containing one of [success] or [fail]. */
data class UrlBack(
    @SerializedName("success") val success: List<String>? = null,
    @SerializedName("fail") val fail: List<String>? = null,
)

/** A 3-D Secure check: its pages and the results its check page may give. */
data class D3S(
    @SerializedName("url") val url: Url? = null,
    @SerializedName("fields") val fields: Fields? = null,
) {
    /**
     * The page addresses of the check; either may be null when the server omits it.
     */
    data class Url(
        @SerializedName("url_action") val urlAction: String? = null,
        @SerializedName("check_action") val checkAction: String? = null,
    )

    /**
     * The results that count as success and those that count as failure.
     */
    data class Fields(
        @SerializedName("success_fields") val successFields: List<Field>? = null,
        @SerializedName("fail_fields") val failFields: List<Field>? = null,
    )

    /**
     * One possible result of the check page: a success flag and a status text, each null when
     * absent.
     */
    data class Field(
        @SerializedName("success") val success: Boolean? = null,
        @SerializedName("status") val status: String? = null,
    )
}
