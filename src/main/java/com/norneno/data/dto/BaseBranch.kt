package com.norneno.data.dto

import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.locations.CityCurrency

/** What every branch of the chain has; holds no state of its own. */
abstract class BaseBranch {
    abstract val id: Int
    abstract val branchId: Int
    abstract val chainId: Int
    abstract val name: String
    abstract val phone: String
    /**
     * Nullable; users of a branch must cope with one without hours.
     */
    abstract val workTime: WorkTime?
    abstract var cityCurrency: CityCurrency?
    abstract val accountId: Int
}
