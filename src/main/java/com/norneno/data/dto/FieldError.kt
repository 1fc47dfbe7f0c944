package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/** Registration values the server already holds for the phone; shown in the fields. */
data class FieldError(
    @SerializedName("name") val name: String? = null,
    @SerializedName("date_of_birth") val dateOfBirth: String? = null
)
