package com.norneno.data.dto.address

/** The parts of a delivery address the order form fills in. */
data class Address(
    var zipCode: String? = null,
    var street: String? = null,
    var house: String? = null,
    var building: String? = null,
    var entrance: String? = null,
    var entranceCode: String? = null,
    var floor: String? = null,
    var apartment: String? = null,
    var addressLine1: String? = null,
    var addressLine2: String? = null,
)
