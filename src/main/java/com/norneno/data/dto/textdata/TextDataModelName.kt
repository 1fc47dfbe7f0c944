package com.norneno.data.dto.textdata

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
    PAYMENT_TYPE
}
