/*
 * Maps the server's field type names to constants; note that the JSON name "bool" gives BOOLEAN.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

enum class TextDataType {
    @SerializedName("string")
    STRING,

    @SerializedName("integer")
    INTEGER,

    @SerializedName("bool")
    BOOLEAN,

    @SerializedName("phone")
    PHONE,

    @SerializedName("email")
    EMAIL
}
