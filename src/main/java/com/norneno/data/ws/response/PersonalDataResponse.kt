package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/** What the server did with the user's data. */
data class PersonalDataResponse(@SerializedName("status") val status: String?)
