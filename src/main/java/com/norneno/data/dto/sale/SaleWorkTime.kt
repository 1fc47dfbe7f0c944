/*
 * Holds an item's sale hours and checks a moment against them; Gson fills it from JSON, and a
 * Parcel carries it as two ints, begin then end.
 */
package com.norneno.data.dto.sale

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Calendar

/** The hours an item is sold in, as minutes after midnight; an end before the begin runs past midnight. */
data class SaleWorkTime(
    @SerializedName("begin") val begin: Int = 0,
    @SerializedName("end") val end: Int = 0
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    fun contains(calendar: Calendar): Boolean {
        val minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        // With begin 1320 and end 120, 23:30 gives 1410 and 01:00 gives 60, and both are inside;
        // an equal begin and end give an empty range, so no time matches.
        return if (begin <= end) minute in begin until end else minute >= begin || minute < end
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(begin)
        parcel.writeInt(end)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SaleWorkTime> {
        override fun createFromParcel(parcel: Parcel) = SaleWorkTime(parcel)

        override fun newArray(size: Int): Array<SaleWorkTime?> = arrayOfNulls(size)
    }
}
