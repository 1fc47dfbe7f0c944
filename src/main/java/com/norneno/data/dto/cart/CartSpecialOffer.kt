/*
 * Holds a basket item's special offer, which can be parcelled and cloned. The parcel holds the
 * flag as one byte, then the percentage as a double, and the parcel constructor reads them back in
 * that same order.
 */
package com.norneno.data.dto.cart

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A special offer on a basket item; discountAmount is a percentage. */
data class CartSpecialOffer(
    @SerializedName("show_in_old_price") val showInOldPrice: Boolean = false,
    @SerializedName("discount_amount") val discountAmount: Double = 0.0
) : Parcelable, Cloneable {

    /**
     * Any non-zero byte reads as true; the read order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte(), parcel.readDouble())

    /**
     * copy is shallow, but both fields are plain values, so the clone shares nothing mutable.
     */
    public override fun clone(): CartSpecialOffer = copy()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (showInOldPrice) 1 else 0)
        parcel.writeDouble(discountAmount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CartSpecialOffer> {
        override fun createFromParcel(parcel: Parcel) = CartSpecialOffer(parcel)

        override fun newArray(size: Int): Array<CartSpecialOffer?> = arrayOfNulls(size)
    }
}
