package com.norneno.data.dto.personal

import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType
import inputfields.InputFieldKey

/** One field of the order form, in its [group]; [required] changes with the payment chosen. */
data class PersonalInfoModel(
    override val modelName: TextDataModelName,
    val group: PersonalFields?,
    override val inputViewType: InputViewType,
    override val hint: String,
    override val maxCount: Int = 0,
) : InputFieldKey {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; starts false.
     */
    override var required: Boolean = false
}
