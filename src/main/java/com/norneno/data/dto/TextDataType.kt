package com.norneno.data.dto

import json.JsonName

/**
 * Field types use the server's names; "bool" maps to BOOLEAN.
 */
enum class TextDataType {
    @JsonName("string")
    STRING,

    @JsonName("integer")
    INTEGER,

    @JsonName("bool")
    BOOLEAN,

    @JsonName("phone")
    PHONE,

    @JsonName("email")
    EMAIL
}
