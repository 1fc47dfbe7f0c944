package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** How a food is counted in the basket: with modifiersMultiplier its modifiers are paid per item. */
data class CartSettings(
    @SerializedName("modifiers_multiplier") val modifiersMultiplier: Boolean = false
) : Parcelable {

    /**
     * Reads back the one byte writeToParcel writes; any byte other than 0 counts as true.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

    /**
     * One byte, 1 for true and 0 for false, which the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeByte(if (modifiersMultiplier) 1 else 0)

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CartSettings> {
        override fun createFromParcel(parcel: Parcel) = CartSettings(parcel)

        override fun newArray(size: Int): Array<CartSettings?> = arrayOfNulls(size)
    }
}
