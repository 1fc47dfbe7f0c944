package com.norneno.data.dto.address

import com.norneno.data.dto.textdata.TextDataModelName

/**
 * A delivery address: the parts the order form fills in, its name and type (the AddressType's
 * name), where it is, and for a request to the server whether it is added to [cityId] or updates
 * [addressId].
 */
data class Address(
    var zipCode: String? = null,
    var street: String? = null,
    var house: String? = null,
    var building: String? = null,
    var entrance: String? = null,
    var entranceCode: String? = null,
    var floor: String? = null,
    var apartment: String? = null,
    var addressLine1: String? = null,
    var addressLine2: String? = null,
    var id: Int? = null,
    var name: String? = null,
    var type: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var action: String? = null,
    var cityId: Int? = null,
    var addressId: Int? = null,
) {
    /** The part a form field shows; null for a field that is not part of an address. */
    fun getData(name: TextDataModelName?): String? = when (name) {
        TextDataModelName.ZIP_CODE -> zipCode
        TextDataModelName.STREET -> street
        TextDataModelName.HOUSE -> house
        TextDataModelName.BUILDING -> building
        TextDataModelName.ENTRANCE -> entrance
        TextDataModelName.ENTRANCE_CODE -> entranceCode
        TextDataModelName.FLOOR -> floor
        TextDataModelName.APARTMENT -> apartment
        TextDataModelName.ADDRESS_LINE_1 -> addressLine1
        TextDataModelName.ADDRESS_LINE_2 -> addressLine2
        TextDataModelName.ADDRESS_NAME -> this.name
        TextDataModelName.ADDRESS_TYPE -> type
        else -> null
    }

    /** Counterpart of getData; a field that is not part of an address is ignored. */
    fun setData(name: TextDataModelName?, value: String) {
        when (name) {
            TextDataModelName.ZIP_CODE -> zipCode = value
            TextDataModelName.STREET -> street = value
            TextDataModelName.HOUSE -> house = value
            TextDataModelName.BUILDING -> building = value
            TextDataModelName.ENTRANCE -> entrance = value
            TextDataModelName.ENTRANCE_CODE -> entranceCode = value
            TextDataModelName.FLOOR -> floor = value
            TextDataModelName.APARTMENT -> apartment = value
            TextDataModelName.ADDRESS_LINE_1 -> addressLine1 = value
            TextDataModelName.ADDRESS_LINE_2 -> addressLine2 = value
            TextDataModelName.ADDRESS_NAME -> this.name = value
            TextDataModelName.ADDRESS_TYPE -> type = value
            else -> {}
        }
    }
}
