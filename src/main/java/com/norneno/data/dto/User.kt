/*
 * Holds the sender, recipient, address and payment or discount details for one user and lets form
 * fields read and write them through a TextDataModelName key. getData and setData map each key to
 * the same property, so a value stored with setData under a key is read back by getData with that
 * key. clear resets the entered values so the object can be reused.
 */
package com.norneno.data.dto

import com.norneno.data.dto.address.Address
import com.norneno.data.dto.textdata.TextDataModelName

data class User(
    var name: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var recipientName: String? = null,
    var recipientPhone: String? = null,
    var discount: String? = null,
    var promoCode: String? = null,
    var comment: String? = null,
    var address: Address = Address(),
) {
    /**
     * Declared in the body rather than the constructor, so the data-class equals, hashCode,
     * toString and copy ignore it, and clear leaves its value untouched.
     */
    var paymentTypeId: String? = null

    fun clear() {
        name = null
        phone = null
        email = null
        recipientName = null
        recipientPhone = null
        discount = null
        promoCode = null
        comment = null
        // A fresh Address replaces the old one instead of blanking its fields, so any code still
        // holding the previous Address keeps seeing its old values.
        address = Address()
    }

    /**
     * Keys without a branch here, including a null key, yield null instead of throwing, so callers
     * cannot tell an unmapped key from an empty field.
     */
    fun getData(dataModelName: TextDataModelName?): String? = when (dataModelName) {
        TextDataModelName.SENDER_NAME -> name
        TextDataModelName.SENDER_PHONE -> phone
        TextDataModelName.SENDER_EMAIL -> email
        TextDataModelName.RECIPIENT_NAME -> recipientName
        TextDataModelName.RECIPIENT_PHONE -> recipientPhone
        TextDataModelName.ZIP_CODE -> address.zipCode
        TextDataModelName.STREET -> address.street
        TextDataModelName.HOUSE -> address.house
        TextDataModelName.BUILDING -> address.building
        TextDataModelName.ENTRANCE -> address.entrance
        TextDataModelName.ENTRANCE_CODE -> address.entranceCode
        TextDataModelName.FLOOR -> address.floor
        TextDataModelName.APARTMENT -> address.apartment
        TextDataModelName.COMMENT -> comment
        TextDataModelName.DISCOUNT -> discount
        TextDataModelName.ADDRESS_LINE_1 -> address.addressLine1
        TextDataModelName.ADDRESS_LINE_2 -> address.addressLine2
        else -> null
    }

    /**
     * Address keys write into the current Address object in place; keys without a branch,
     * including null, drop the value with no error.
     */
    fun setData(dataModelName: TextDataModelName?, value: String) {
        when (dataModelName) {
            TextDataModelName.SENDER_NAME -> name = value
            TextDataModelName.SENDER_PHONE -> phone = value
            TextDataModelName.SENDER_EMAIL -> email = value
            TextDataModelName.RECIPIENT_NAME -> recipientName = value
            TextDataModelName.RECIPIENT_PHONE -> recipientPhone = value
            TextDataModelName.ZIP_CODE -> address.zipCode = value
            TextDataModelName.STREET -> address.street = value
            TextDataModelName.HOUSE -> address.house = value
            TextDataModelName.BUILDING -> address.building = value
            TextDataModelName.ENTRANCE -> address.entrance = value
            TextDataModelName.ENTRANCE_CODE -> address.entranceCode = value
            TextDataModelName.FLOOR -> address.floor = value
            TextDataModelName.APARTMENT -> address.apartment = value
            TextDataModelName.COMMENT -> comment = value
            TextDataModelName.DISCOUNT -> discount = value
            TextDataModelName.ADDRESS_LINE_1 -> address.addressLine1 = value
            TextDataModelName.ADDRESS_LINE_2 -> address.addressLine2 = value
            else -> {}
        }
    }
}
