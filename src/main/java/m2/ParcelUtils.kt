package m2

import android.os.Parcel
import android.util.SparseIntArray
import java.util.Date

/** Parcel reading and writing for types Parcel has no method for. */
object ParcelUtils {
    /** A null date is written as -1. */
    fun writeDate(parcel: Parcel, date: Date?) = parcel.writeLong(date?.time ?: -1)

    /**
     * -1 is the null marker, so a Date of exactly -1 ms reads back as null.
     */
    fun readDate(parcel: Parcel): Date? = parcel.readLong().let { if (it == -1L) null else Date(it) }

    fun writeSparseIntArray(parcel: Parcel, array: SparseIntArray) {
        // The count comes first, then key-value pairs in index order; readSparseIntArray reads
        // them in that same order.
        parcel.writeInt(array.size())
        for (i in 0 until array.size()) {
            parcel.writeInt(array.keyAt(i))
            parcel.writeInt(array.valueAt(i))
        }
    }

    fun readSparseIntArray(parcel: Parcel): SparseIntArray {
        val array = SparseIntArray()
        // Kotlin evaluates arguments left to right, so the key is read before its value, as they
        // were written.
        repeat(parcel.readInt()) { array.put(parcel.readInt(), parcel.readInt()) }
        return array
    }
}
