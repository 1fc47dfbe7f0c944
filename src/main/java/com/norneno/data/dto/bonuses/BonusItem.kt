package com.norneno.data.dto.bonuses

import android.os.Parcel
import android.os.Parcelable

/** A food's bonus settings; nothing reads its content yet, so it carries none through a parcel. */
class BonusItem : Parcelable {
    /**
     * Writes nothing, so createFromParcel rebuilds an empty item; a field added here must be
     * written and read back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BonusItem> {
        override fun createFromParcel(parcel: Parcel) = BonusItem()

        override fun newArray(size: Int): Array<BonusItem?> = arrayOfNulls(size)
    }
}
