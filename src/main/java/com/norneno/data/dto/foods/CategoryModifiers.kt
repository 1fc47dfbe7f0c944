package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A group of modifiers offered for a food parameter (whose modifiers_groups_ids name its [id]).
 * [selectType] says whether one or several of them may be chosen, and each once or several times;
 * [maxCount] caps their counts together (0: no cap).
 */
data class CategoryModifiers(
    @SerializedName("modifiers") val modifiers: List<Modifier>? = null,
    @SerializedName("required") val isRequired: Boolean = false,
    @SerializedName("id") val id: Int = 0,
    @SerializedName("select_type") val selectType: SelectType? = null,
    @SerializedName("max_count") val maxCount: Int = 0
) : Parcelable, Cloneable {

    /**
     * Reads the fields in the order writeToParcel writes them; changing the order on one side
     * misreads the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Modifier), parcel.readByte() != 0.toByte(), parcel.readInt(),
        parcel.readString()?.let(SelectType::valueOf), parcel.readInt()
    )

    /** Copies the modifiers too, so counts changed on the copy leave this group's alone. */
    public override fun clone(): CategoryModifiers = copy(modifiers = modifiers?.map { it.clone() })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(modifiers)
        parcel.writeByte(if (isRequired) 1 else 0)
        parcel.writeInt(id)
        // The enum travels by its name, null when unset; the constructor maps it back with
        // valueOf, which throws on a name SelectType does not have.
        parcel.writeString(selectType?.name)
        parcel.writeInt(maxCount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CategoryModifiers> {
        override fun createFromParcel(parcel: Parcel) = CategoryModifiers(parcel)

        override fun newArray(size: Int): Array<CategoryModifiers?> = arrayOfNulls(size)
    }
}
