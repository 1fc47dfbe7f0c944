package com.norneno.data.dto.textdata

import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R

/** The model field a form input reads and writes; [hintResId] is the title of a row that has a fixed one. */
enum class TextDataModelName(@StringRes val hintResId: Int = 0) {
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
    CLIENT_NAME(R.string.hint_client_name),
    CLIENT_BIRTHDAY(R.string.hint_client_birthday),
    CLIENT_GENDER(R.string.hint_client_gender),
    CLIENT_PHONE(R.string.hint_client_phone),
    CLIENT_REFERRAL_CODE(R.string.hint_client_referral_code),
    CLIENT_CAPTCHA(R.string.hint_client_captcha),
    ORDER_NUMBER(R.string.history_details_number),
    ORDER_DATE(R.string.history_details_date),
    ORDER_STATUS(R.string.history_details_status),
    ORDER_PICKUP_ADDRESS(R.string.history_details_pickup_address),
    ORDER_DISCOUNT(R.string.history_details_discount),
    ORDER_DISCOUNT_PICKUP(R.string.history_details_discount_pickup),
    ORDER_DELIVERY_PRICE(R.string.history_details_delivery),
    ORDER_TOTAL(R.string.history_details_total),
    ORDER_BONUSES_ACCRUAL(R.string.history_details_bonuses_accrual),
    ORDER_BONUSES_WITHDRAW(R.string.history_details_bonuses_withdraw)
}
