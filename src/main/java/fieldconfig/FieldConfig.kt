package fieldconfig

import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType
import inputfields.InputFieldKey

/** A form field built in code: its model, title and kind; [customUi] draws it without the list's background. */
data class FieldConfig(
    override val modelName: TextDataModelName,
    override val hint: String,
    override val required: Boolean = false,
    val viewType: InputViewType = InputViewType.EDIT,
    val customUi: Boolean = false
) : InputFieldKey {
    /**
     * viewType and customUi are constructor values, so they take part in equals and hashCode,
     * which a form's field keys rely on.
     */
    override val inputViewType: InputViewType
        get() = viewType

    override fun transparentBackground(): Boolean = customUi
}
