package com.norneno.data.dto.address

import com.norneno.data.dto.textdata.TextDataModelName

/** The parts of a delivery address the order form fills in. */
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
    /** The name the user gave the address ("Home"), if any. */
    var name: String? = null,
    /** The AddressType's name. */
    var type: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    /** The server's id of a saved address. */
    var id: Int? = null,
    /** For a request to the server: "add" to [cityId] or "update" of [addressId]. */
    var action: String? = null,
    var cityId: Int? = null,
    var addressId: Int? = null,
) {
    /** The address in one line: street, house, building and apartment, those given. */
    val addressString: String
        get() = listOf(street, house, building, apartment, addressLine1, addressLine2).filterNot { it.isNullOrBlank() }.joinToString(", ")

    /** The part a form field of [name] shows; null for a field that is no address part. */
    fun getData(name: TextDataModelName): String? = when (name) {
        // Each field name maps to one property, so getData and setData must list the same names.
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
        // this.name, since the parameter name shadows the property.
        TextDataModelName.ADDRESS_NAME -> this.name
        TextDataModelName.ADDRESS_TYPE -> type
        else -> null
    }

    /** Counterpart of getData; a field that is no address part is ignored. */
    fun setData(name: TextDataModelName, value: String) {
        // Kept in step with getData, so a value set under a name reads back under it.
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
            // this.name again, since the parameter shadows the property.
            TextDataModelName.ADDRESS_NAME -> this.name = value
            TextDataModelName.ADDRESS_TYPE -> type = value
            else -> {}
        }
    }
}
