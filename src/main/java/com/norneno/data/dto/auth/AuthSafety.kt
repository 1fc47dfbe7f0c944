/*
 * Gson model holding the token read from the access_token field.
 */
package com.norneno.data.dto.auth

import com.google.gson.annotations.SerializedName

data class AuthSafety(

    @SerializedName("access_token")
    val accessToken: String?,

    )
