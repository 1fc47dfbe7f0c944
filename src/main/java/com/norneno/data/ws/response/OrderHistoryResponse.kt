package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order

/** One page of the order history; [cursor] asks for the next page, null after the last. */
data class OrderHistoryResponse(
    @SerializedName("orders") val orders: List<Order>?,
    @SerializedName("cursor") val cursor: String?,
)
