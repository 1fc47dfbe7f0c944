package com.norneno.data.dto.specialOffers

/** Reads the type of a special offer on an order line. */
object SpecialOfferTypeParser {
    /**
     * Compared exactly: null, a different case or extra spaces do not count as a free item.
     */
    private const val FREE_ITEM = "free_item"

    /** An offer of this type gives the line free. */
    fun isFreeItem(type: String?): Boolean = type == FREE_ITEM
}
