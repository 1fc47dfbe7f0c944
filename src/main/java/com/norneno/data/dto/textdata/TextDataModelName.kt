package com.norneno.data.dto.textdata

import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R

/** The model field a form input reads and writes. */
enum class TextDataModelName {
    SENDER_NAME,
    SENDER_PHONE,
    SENDER_EMAIL,
    RECIPIENT_NAME,
    RECIPIENT_PHONE,
    ZIP_CODE,
    STREET,
    HOUSE,
    BUILDING,
    ENTRANCE,
    ENTRANCE_CODE,
    FLOOR,
    APARTMENT,
    COMMENT,
    DISCOUNT,
    ADDRESS_LINE_1,
    ADDRESS_LINE_2,
    CONTACTLESS_SERVICE,
    NOT_CALL_BACK,
    CUTLERY,
    CLIENT_NAME,
    CLIENT_BIRTHDAY,
    CLIENT_GENDER,
    CLIENT_PHONE,
    CLIENT_REFERRAL_CODE,
    CLIENT_CAPTCHA,
    ADDRESS_NAME,
    ADDRESS_TYPE;

    /** The field's title; 0 for fields whose title comes from elsewhere. */
    @get:StringRes
    val hintResId: Int
        get() = when (this) {
            CLIENT_NAME -> R.string.hint_client_name
            CLIENT_BIRTHDAY -> R.string.hint_client_birthday
            CLIENT_GENDER -> R.string.hint_client_gender
            CLIENT_PHONE -> R.string.hint_client_phone
            CLIENT_REFERRAL_CODE -> R.string.hint_client_referral_code
            CLIENT_CAPTCHA -> R.string.hint_client_captcha
            ZIP_CODE -> R.string.field_zip_code
            STREET -> R.string.field_street
            HOUSE -> R.string.field_house
            BUILDING -> R.string.field_building
            ENTRANCE -> R.string.field_entrance
            ENTRANCE_CODE -> R.string.field_entrance_code
            FLOOR -> R.string.field_floor
            APARTMENT -> R.string.field_apartment
            ADDRESS_LINE_1 -> R.string.field_address_line_1
            ADDRESS_LINE_2 -> R.string.field_address_line_2
            ADDRESS_NAME -> R.string.field_address_name
            ADDRESS_TYPE -> R.string.field_address_type
            else -> 0
        }
}
