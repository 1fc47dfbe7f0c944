package com.norneno.data.dto.personal

import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType
import inputfields.InputFieldKey

/** One field of a personal-info form, made from the server's TextData; [group] is its block. */
data class PersonalInfoModel(
    override val modelName: TextDataModelName,
    override val inputViewType: InputViewType,
    override val hint: String,
    override var required: Boolean,
    override val maxCount: Int,
    val group: PersonalFields?,
) : InputFieldKey
