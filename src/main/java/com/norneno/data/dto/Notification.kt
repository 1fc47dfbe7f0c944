/*
 * Holds one Gson-parsed notification; only the title may be null, and Java serialization lets it
 * be passed whole.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class Notification(
    @SerializedName("id") val id: String,
    @SerializedName("date") val date: Date,
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String
) : Serializable
