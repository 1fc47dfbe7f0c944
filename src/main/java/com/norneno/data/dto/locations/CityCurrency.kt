package com.norneno.data.dto.locations

import java.io.Serializable

/** The currency a city's branch sells in. */
class CityCurrency : Serializable
