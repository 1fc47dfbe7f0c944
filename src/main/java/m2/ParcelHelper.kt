package m2

import android.os.Parcel

/** Writes enums into a parcel by name, so readString() and valueOf read them back. */
object ParcelHelper {
    /**
     * A null enum is written as a null string, so the reader must check for null before valueOf.
     */
    fun writeEnum(parcel: Parcel, value: Enum<*>?) = parcel.writeString(value?.name)
}
