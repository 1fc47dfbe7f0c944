package com.norneno.data.dto.locations

/** What the location screen's choice changes against the saved one. */
enum class LocationViewState { FIRST_START, CHANGED_NOTHING, CHANGED_COUNTY, CHANGED_CITY }
