/*
 * Holds a label's id, name and two hex color strings filled by Gson, and turns those strings into
 * Android color ints. A label can also be passed through a Parcel, through Java serialization, or
 * copied with clone. The parcel constructor reads the fields in the order writeToParcel writes
 * them: the id, then the name, the text color and the background color.
 */
package com.norneno.data.dto.foods

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Label(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("text_color") private val textColor: String,
    @SerializedName("background_color") private val bgColor: String
) : Serializable, Parcelable, Cloneable {

    /**
     * A null string read from the parcel becomes an empty string, so a label rebuilt from a parcel
     * has no null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty()
    )

    fun getTextColorInt(): Int {
        return try {
            // The "#" is added here, so the stored value must not already start with it, and an
            // unparsable value falls back to white.
            Color.parseColor("#${textColor}")
        } catch (exception: IllegalArgumentException) {
            Color.WHITE
        }
    }

    /**
     * Unlike the text color, there is no fallback here, so a malformed value throws
     * IllegalArgumentException to the caller.
     */
    fun getBgColorInt(): Int = Color.parseColor("#${bgColor}")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(textColor)
        parcel.writeString(bgColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            return Label(parcel)
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Label {
        return super.clone() as Label
    }
}
