/*
 * Names the sections of personal and order details, each mapping to a string resource ID for its
 * heading; Gson fills the annotated constants from lowercase JSON names.
 */
package com.norneno.data.dto

import com.NorneNo.KorkinoVashiSushi.R
import com.google.gson.annotations.SerializedName

/**
 * Groups without a SerializedName, such as COMMON_INFORMATION, BASKET and HISTORY_OPERATION, are never
 * parsed from JSON and serve only as local section headers.
 */
enum class PersonalFields {
    COMMON_INFORMATION {
        override fun getDescription(isCallers: Boolean) = R.string.history_details_common_information
    },
    @SerializedName("sender")
    SENDER {
        // The only constant that reads the flag: true selects the contact label, false the sender
        // label.
        override fun getDescription(isCallers: Boolean): Int {
            return if (isCallers) R.string.personal_info_contact else R.string.personal_info_sender
        }
    },
    @SerializedName("recipient")
    RECIPIENT {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_recipient
    },
    @SerializedName("address")
    ADDRESS {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_delivery_address
    },
    @SerializedName("additional")
    ADDITIONAL {
        override fun getDescription(isCallers: Boolean) = R.string.personal_info_additional
    },
    @SerializedName("prepayment")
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
     * Overrides cannot declare their own default, so a call without an argument passes false, and
     * SENDER then returns personal_info_sender.
     */
    abstract fun getDescription(isCallers: Boolean = false): Int
}
