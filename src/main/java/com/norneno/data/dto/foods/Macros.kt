/*
 * Keeps nutrition values as nullable strings on top of BaseFoodItem, filled either by Gson or by
 * one chained setParams call.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

open class Macros : BaseFoodItem() {
    @SerializedName("proteins")
    var proteins: String? = null

    @SerializedName("fats")
    var fats: String? = null

    @SerializedName("carbohydrates")
    var carbohydrates: String? = null

    @SerializedName("calories")
    var calories: String? = null

    fun ifMacros(): Boolean {
        return (!proteins.isNullOrEmpty() && proteins?.toDouble() != 0.0) ||
            (!fats.isNullOrEmpty() && fats?.toDouble() != 0.0) ||
            (!carbohydrates.isNullOrEmpty() && carbohydrates?.toDouble() != 0.0) ||
            (!calories.isNullOrEmpty() && calories?.toDouble() != 0.0)
    }

    /**
     * Every omitted argument defaults to null, so each call overwrites all four values and clears
     * those not passed.
     */
    fun setParams(
        proteins: String? = null,
        fats: String? = null,
        carbohydrates: String? = null,
        calories: String? = null
    ): Macros {
        this.proteins = proteins
        this.fats = fats
        this.carbohydrates = carbohydrates
        this.calories = calories
        return this
    }

    fun getMacros(): Macros = this
}
