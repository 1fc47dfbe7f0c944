package com.norneno.data.dto.auth

import com.google.gson.annotations.SerializedName

/** The signed-in user's account. */
data class Client(@SerializedName("user_id") val userId: String?)
