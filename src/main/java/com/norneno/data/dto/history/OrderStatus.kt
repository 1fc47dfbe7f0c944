/*
 * Lists the stages an order passes through under the names the server's JSON uses, which Gson maps
 * onto each constant.
 */
package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName

enum class OrderStatus {
    @SerializedName("not_processed") STATUS_NOT_PROCESSED,
    @SerializedName("accepted") STATUS_ACCEPTED,
    @SerializedName("cooking") STATUS_COOKING,
    @SerializedName("on_the_way") STATUS_ON_THE_WAY,
    @SerializedName("done") STATUS_DONE,
    @SerializedName("canceled") STATUS_CANCELED,
}
