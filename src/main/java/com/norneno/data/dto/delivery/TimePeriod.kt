package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One day's opening hours, "HH:mm"; a day without hours is closed. */
data class TimePeriod(
    @SerializedName("begin") val begin: String? = null,
    @SerializedName("end") val end: String? = null,
) : Serializable {
    /**
     * An end of either "00:00" or "24:00" after a midnight begin counts as open round the clock.
     */
    fun isAllDay(): Boolean = begin == "00:00" && (end == "00:00" || end == "24:00")

    /** The hours, e.g. "10:00 - 22:00", or "-" for a closed day. */
    override fun toString(): String = if (begin == null || end == null) "-" else "$begin - $end"
}
