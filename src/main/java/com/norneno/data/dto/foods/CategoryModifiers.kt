package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A group of modifiers offered for a food parameter. */
data class CategoryModifiers(
    @SerializedName("modifiers") val modifiers: List<Modifier>? = null,
    @SerializedName("required") val isRequired: Boolean = false
) : Parcelable, Cloneable {

    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(Modifier), parcel.readByte() != 0.toByte())

    /** Copies the modifiers too, so counts changed on the copy leave this group's alone. */
    public override fun clone(): CategoryModifiers = copy(modifiers = modifiers?.map { it.clone() })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(modifiers)
        parcel.writeByte(if (isRequired) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CategoryModifiers> {
        override fun createFromParcel(parcel: Parcel) = CategoryModifiers(parcel)

        override fun newArray(size: Int): Array<CategoryModifiers?> = arrayOfNulls(size)
    }
}
