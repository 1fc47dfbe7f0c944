package com.norneno.data.dto.locations

/** One row of a searchable location list. */
data class LocationModel(val name: String)
