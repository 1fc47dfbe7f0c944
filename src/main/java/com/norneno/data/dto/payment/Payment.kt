package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

data class Payment(
    @SerializedName("status") val status: PaymentStatus?,
)
