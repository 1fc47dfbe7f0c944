package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A branch's opening hours. */
class WorkTime(
    /** One period a day of the week, Monday first. */
    @SerializedName("days_glued") val daysGlued: List<TimePeriod>? = null,
) : Serializable
