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
    ZIP_CODE(R.string.field_zip_code),
    STREET(R.string.field_street),
    HOUSE(R.string.field_house),
    BUILDING(R.string.field_building),
    ENTRANCE(R.string.field_entrance),
    ENTRANCE_CODE(R.string.field_entrance_code),
    FLOOR(R.string.field_floor),
    APARTMENT(R.string.field_apartment),
    COMMENT,
    DISCOUNT,
    ADDRESS_LINE_1(R.string.field_address_line_1),
    ADDRESS_LINE_2(R.string.field_address_line_2),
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
    ORDER_BONUSES_WITHDRAW(R.string.history_details_bonuses_withdraw),
    ADDRESS_NAME(R.string.field_address_name),
    ADDRESS_TYPE(R.string.field_address_type)
}
