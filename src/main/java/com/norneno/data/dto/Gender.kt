package com.norneno.data.dto

import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R

/** The user's gender on the registration form; the order is the order offered. */
enum class Gender(@StringRes val hintRes: Int) {
    /**
     * Reordering the constants changes the order offered on the form.
     */
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female)
}
