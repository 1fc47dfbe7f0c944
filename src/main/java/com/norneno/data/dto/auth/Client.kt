package com.norneno.data.dto.auth

import com.google.gson.annotations.SerializedName

/** The signed-in user's account, with the [bonuses] on it. */
data class Client(@SerializedName("user_id") val userId: String?, @SerializedName("bonuses") val bonuses: Double = 0.0)
