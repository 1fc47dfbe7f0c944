/*
 * Holds an item's sale days, read from JSON by Gson and passed between screens in a Parcel, where
 * the days travel as one int array.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Calendar

/** The days an item is sold on, numbered Monday = 1 to Sunday = 7. */
data class DaysOfWeek(
    @SerializedName("days") val days: List<Int> = emptyList()
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.createIntArray()?.toList().orEmpty())

    /**
     * Calendar counts Sunday 1 to Saturday 7, so adding 5, taking mod 7 and adding 1 turns Monday
     * 2 into 1 and Sunday 1 into 7.
     */
    fun contains(calendar: Calendar): Boolean = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 in days

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeIntArray(days.toIntArray())

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DaysOfWeek> {
        override fun createFromParcel(parcel: Parcel) = DaysOfWeek(parcel)

        override fun newArray(size: Int): Array<DaysOfWeek?> = arrayOfNulls(size)
    }
}
