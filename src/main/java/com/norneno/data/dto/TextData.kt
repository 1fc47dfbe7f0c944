/*
 * Describes one input field sent by the server: its section, its type, whether it is required, and
 * a length defaulting to 0.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TextData(
    @SerializedName("name") val name: String,
    @SerializedName("required") val required: Boolean,
    @SerializedName("group") val group: PersonalFields?,
    @SerializedName("length") val length: Int = 0,
    @SerializedName("type") val type: TextDataType?
) : Serializable
