package com.norneno.data.dto.textdata

import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R

/** The model field a form input reads and writes; [hintResId] is the field's title, 0 where it has none of its own. */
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
    ADDRESS_NAME(R.string.field_address_name),
    ADDRESS_TYPE(R.string.field_address_type)
}
