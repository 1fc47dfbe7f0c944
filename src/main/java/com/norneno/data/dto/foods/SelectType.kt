/*
 * Lists four selection modes, each read by Gson from the snake_case string on its constant.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

enum class SelectType {
    @SerializedName("all_unlimited")
    ALL_UNLIMITED,

    @SerializedName("all_one")
    ALL_ONE,

    @SerializedName("one_unlimited")
    ONE_UNLIMITED,

    @SerializedName("one_one")
    ONE_ONE
}
