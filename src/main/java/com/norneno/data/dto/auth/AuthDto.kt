/*
 * Holds the fields gathered during sign-in and passes them between Android components as a
 * Parcelable. The secondary constructor reads six strings and then two enums in the same order
 * that writeToParcel writes them, so any field that is added or moved must change on both sides
 * together.
 */
package com.norneno.data.dto.auth

import android.os.Parcel
import android.os.Parcelable

import com.norneno.data.dto.Gender

import m2.ParcelHelper

import v3.AuthType

data class AuthDto(
    var name: String? = null,
    var birthday: String? = null,
    var phone: String? = null,
    var captcha: String? = null,
    var code: String? = null,
    var referralCode: String? = null,

    var gender: Gender? = null,
    var type: AuthType? = null,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        readGender(parcel),
        readType(parcel),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(birthday)
        parcel.writeString(phone)
        parcel.writeString(captcha)
        parcel.writeString(code)
        parcel.writeString(referralCode)
        ParcelHelper.writeEnum(parcel, gender)
        ParcelHelper.writeEnum(parcel, type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthDto> {

        override fun createFromParcel(parcel: Parcel): AuthDto = AuthDto(parcel)

        override fun newArray(size: Int): Array<AuthDto?> = arrayOfNulls(size)

        /**
         * valueOf needs an exact constant name. A null string becomes empty, which throws like any
         * unknown name, and the catch returns null instead of failing the whole read.
         */
        private fun readGender(parcel: Parcel): Gender? = try {
            Gender.valueOf(parcel.readString() ?: "")
        } catch (e: Exception) {
            null
        }

        private fun readType(parcel: Parcel): AuthType? = try {
            AuthType.valueOf(parcel.readString() ?: "")
        } catch (e: Exception) {
            null
        }
    }
}
