/*
 * Holds up to three image URL strings parsed by Gson and passes them through a Parcel, writing and
 * reading them in the order portrait, landscape, original.
 */
package com.norneno.data.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("portrait") val portrait: String? = null,
    @SerializedName("landscape") val landscape: String? = null,
    @SerializedName("original") val original: String? = null
) : Parcelable {

    // Falls back from the original to the portrait and then to the landscape image.
    val originalImage: String?
        get() {
            // With original "" and portrait "p.jpg" the result is "p.jpg"; when all three are
            // empty, landscape is returned unchanged.
            return when {
                original.isNullOrEmpty().not() -> {
                    original
                }
                portrait.isNullOrEmpty().not() -> {
                    portrait
                }
                else -> landscape
            }
        }

    /**
     * A null read becomes "", so after a parcel round trip absent fields are empty strings, which
     * originalImage still skips.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(portrait)
        parcel.writeString(landscape)
        parcel.writeString(original)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
