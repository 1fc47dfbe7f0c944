package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.DaysOfWeek
import com.norneno.data.dto.sale.SaleWorkTime
import java.util.Calendar
import java.util.Date

/** What limits when a menu item is on offer: a date window, days of the week and hours. */
abstract class BaseNomenclature {
    @SerializedName("date_available")
    var dateAvailable: Date? = null

    @SerializedName("date_expiration")
    var dateExpiration: Date? = null

    @SerializedName("days_of_week")
    var daysOfWeek: DaysOfWeek? = null

    @SerializedName("time_period")
    var timePeriod: SaleWorkTime? = null

    @SerializedName("hide_for_districts_ids")
    var hideForDistrictsIds: List<Int>? = null

    @SerializedName("hide_for_pickups_ids")
    var hideForPickupsIds: List<Int>? = null

    /** True when now is inside the date window, on one of the days and within the hours; unset limits allow all. */
    fun isItVisible(): Boolean {
        val now = Calendar.getInstance()
        // At the exact instant of either bound the item still counts as visible, since after and
        // before are strict.
        if (dateAvailable?.after(now.time) == true) return false
        if (dateExpiration?.before(now.time) == true) return false
        // Comparing with false lets an unset daysOfWeek pass.
        if (daysOfWeek?.contains(now) == false) return false
        return timePeriod?.contains(now) ?: true
    }
}
