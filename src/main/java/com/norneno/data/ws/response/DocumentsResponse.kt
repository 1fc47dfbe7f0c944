package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/**
 * [data] and both of its fields may be null; the support email and the documents come together
 * under it.
 */
data class DocumentsResponse(@SerializedName("data") val data: Data?) {
    data class Data(
        @SerializedName("support_email") val supportEmail: String?,
        @SerializedName("documents") val documents: List<Document>?,
    )

    /** A legal document: [id] names its label (string `document_<id>`), [link] is its page. */
    data class Document(
        @SerializedName("id") val id: String?,
        @SerializedName("link") val link: String?,
    )
}
