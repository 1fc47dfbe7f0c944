package com.norneno.data.dto

import com.NorneNo.KorkinoVashiSushi.R
import json.JsonName

/**
 * Groups without a JsonName, such as COMMON_INFORMATION, BASKET and HISTORY_OPERATION, are never
 * parsed from JSON and serve only as local section headers.
 */
enum class PersonalFields {
    COMMON_INFORMATION {
        override fun getDescription(isCallers: Boolean) = R.string.history_details_common_information
    },
    @JsonName("sender")
    SENDER {
        override fun getDescription(isCallers: Boolean): Int {
            return if (isCallers) R.string.personal_info_contact else R.string.personal_info_sender
        }
    },
    @JsonName("recipient")
    RECIPIENT {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_recipient
    },
    @JsonName("address")
    ADDRESS {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_delivery_address
    },
    @JsonName("additional")
    ADDITIONAL {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_additional
    },
    @JsonName("prepayment")
    PREPAYMENT {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_pre_payment
    },
    BASKET {
        override fun getDescription(isCallers: Boolean) = R.string.history_details_basket
    },
    HISTORY_OPERATION() {
        override fun getDescription(isCallers: Boolean): Int = R.string.history_details_history_operation
    };

    /**
     * isCallers defaults to false, and only SENDER reads it, switching its label from sender to
     * contact.
     */
    abstract fun getDescription(isCallers: Boolean = false): Int
}
