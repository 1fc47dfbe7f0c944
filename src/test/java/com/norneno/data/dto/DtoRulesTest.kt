/*
 * Robolectric tests fixing the rules of several data classes: Image's fallback between its three
 * pictures, AuthDto's parcel format, AuthSession's status checks, how User maps form fields and
 * what clear keeps, PickupAddress's text and coordinate check, and ServerErrorDto's message
 * lookup.
 */
package com.norneno.data.dto

import android.os.Parcel
import android.os.Parcelable
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession
import com.norneno.data.dto.textdata.TextDataModelName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import v3.AuthType

@RunWith(RobolectricTestRunner::class)
class DtoRulesTest {
    /**
     * Writing leaves the parcel's position at its end, so it is rewound to 0 before reading; the
     * parcel is recycled after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun imageFallsBackFromOriginalToPortraitToLandscapeAndParcelsNullAsEmpty() {
        assertEquals("o", Image("p", "l", "o").originalImage)
        // An empty original counts as missing, so the first argument is used.
        assertEquals("p", Image("p", "l", "").originalImage)
        assertEquals("l", Image(null, "l", null).originalImage)
        // Nulls written to the parcel come back as empty strings.
        assertEquals(Image("", "l", ""), roundTrip(Image(null, "l", null), Image.CREATOR))
    }

    @Test
    fun authDtoParcelsItsFieldsAndReadsBadEnumNamesAsNull() {
        val dto = AuthDto("Ann", "2000-01-01", "+100", "cap", "1234", "ref", Gender.FEMALE, AuthType.NEXT_SMS)
        assertEquals(dto, roundTrip(dto, AuthDto.CREATOR))
        assertEquals(AuthDto(phone = "+100"), roundTrip(AuthDto(phone = "+100"), AuthDto.CREATOR))
        // A hand-built parcel: six null strings, then names that match no gender or code type
        // constant; both read as null, giving a DTO equal to AuthDto().
        val parcel = Parcel.obtain()
        repeat(6) { parcel.writeString(null) }
        parcel.writeString("UNKNOWN")
        parcel.writeString("")
        parcel.setDataPosition(0)
        assertEquals(AuthDto(), AuthDto.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun authSessionChecksIdAndExactStatus() {
        // isSuccess depends on the second value: a non-empty one succeeds even without a status,
        // and null or empty fails.
        assertTrue(AuthSession(null, "s1").isSuccess())
        assertFalse(AuthSession("ok", "").isSuccess())
        assertFalse(AuthSession("ok", null).isSuccess())
        assertTrue(AuthSession("sms_code_send", null).isSmsSend())
        // Status matching is case-sensitive.
        assertFalse(AuthSession("SMS_CODE_SEND", null).isSmsSend())
        assertTrue(AuthSession("call_waiting", null).isCallWaiting())
        assertFalse(AuthSession("sms_code_send", null).isCallWaiting())
    }

    @Test
    fun userMapsModelNamesAndClearKeepsPaymentAndOldAddress() {
        val user = User()
        user.setData(TextDataModelName.SENDER_NAME, "Ann")
        user.setData(TextDataModelName.STREET, "Main St")
        // A null model name is ignored on write and reads as null.
        user.setData(null, "ignored")
        user.paymentTypeId = "cash"
        assertEquals("Ann", user.getData(TextDataModelName.SENDER_NAME))
        assertEquals("Main St", user.getData(TextDataModelName.STREET))
        assertNull(user.getData(TextDataModelName.FLOOR))
        assertNull(user.getData(null))
        // Held across clear(): it keeps its street, so clear puts a new address on the user rather
        // than wiping this one.
        val oldAddress = user.address
        user.clear()
        assertNull(user.getData(TextDataModelName.SENDER_NAME))
        assertNull(user.getData(TextDataModelName.STREET))
        assertEquals("Main St", oldAddress.street)
        assertEquals("cash", user.paymentTypeId)
    }

    /**
     * Longitude is passed before latitude.
     */
    private fun pickup(latitude: Float?, longitude: Float?) =
        PickupAddress(1, 2, 3, "Centre", "+100", null, null, 4, "Main St 1", longitude, latitude, "20")

    @Test
    fun pickupAddressShowsNameAndNeedsPositiveCoordinates() {
        assertEquals("Main St 1 (Centre)", pickup(1f, 1f).getShowingPickupAddress())
        assertEquals("Main St 1, Centre", pickup(1f, 1f).getShowingPickupAddress(withComma = true))
        assertTrue(pickup(55.7f, 37.6f).isInitedCoordinates())
        assertFalse(pickup(55.7f, null).isInitedCoordinates())
        assertFalse(pickup(null, 37.6f).isInitedCoordinates())
        // Zero and negative coordinates both count as unset.
        assertFalse(pickup(0f, 37.6f).isInitedCoordinates())
        assertFalse(pickup(55.7f, -0.1f).isInitedCoordinates())
    }

    @Test
    fun serverErrorMessageIsTheStringNamedAfterTheCode() {
        val expected = RuntimeEnvironment.getApplication().getString(R.string.server_error_404)
        assertEquals(expected, ServerErrorDto(404, null, null).serverMessage)
        // A code with no matching server_error string gives null; the second argument is not used
        // in its place.
        assertNull(ServerErrorDto(999, "unknown", null).serverMessage)
    }
}
