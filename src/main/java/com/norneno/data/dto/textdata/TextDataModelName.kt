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
    SELECT_ADDRESS,
    SELECT_LOCATION,
    ADDRESS_TYPE,
    CHANGE,
    PRE_ORDER_PREPARE_FOR,
    PRE_ORDER_DELIVER_TO,
    PAYMENT_TYPE,
    CLIENT_NAME,
    CLIENT_BIRTHDAY,
    CLIENT_GENDER,
    CLIENT_PHONE,
    CLIENT_REFERRAL_CODE,
    CLIENT_CAPTCHA;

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
            else -> 0
        }
}
