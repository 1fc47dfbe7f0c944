package com.norneno.data.dto

/** The user's gender on the registration form; the order is the order offered. */
enum class Gender {
    MALE,
    FEMALE
}
