package com.norneno.data.dto.foods

import ha.c_2

/**
 * Serialized names map the snake_case API values to these constants.
 */
enum class SelectType {
    @c_2("all_unlimited")
    ALL_UNLIMITED,

    @c_2("all_one")
    ALL_ONE,

    @c_2("one_unlimited")
    ONE_UNLIMITED,

    @c_2("one_one")
    ONE_ONE
}
