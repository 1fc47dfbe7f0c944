package com.norneno.data.dto.history

import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType
import inputfields.InputFieldKey

/** One read-only row of the order details: its [title] and [value]. */
data class OrderTitleModel(
    override val modelName: TextDataModelName,
    val title: String,
    override val value: String,
) : InputFieldKey {
    /**
     * Always shown as plain text, since the row is read-only.
     */
    override val inputViewType: InputViewType get() = InputViewType.TEXT
    /**
     * The row's title serves as the field's hint.
     */
    override val hint: String get() = title
}
