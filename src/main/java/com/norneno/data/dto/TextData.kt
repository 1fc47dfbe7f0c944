package com.norneno.data.dto

import json.JsonName
import java.io.Serializable

/**
 * Length defaults to 0 when the server omits it, and group and type may be null.
 */
data class TextData(
    @JsonName("name") val name: String,
    @JsonName("required") val required: Boolean,
    @JsonName("group") val group: PersonalFields?,
    @JsonName("length") val length: Int = 0,
    @JsonName("type") val type: TextDataType?
) : Serializable
