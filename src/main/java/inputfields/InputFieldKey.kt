package inputfields

import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType

/**
 * The description of one form field, and its key among a form's fields: implementations are data
 * classes. Only the name, type and title are needed; the rest defaults to a plain optional field.
 */
interface InputFieldKey {
    /**
     * Fields are map keys, so equal fields must hash alike. A data class gives this from its
     * constructor values.
     */
    val modelName: TextDataModelName

    val inputViewType: InputViewType

    /** The field's title, shown as its hint while it is empty. */
    val hint: String

    /** The value shown when the field is bound; null leaves the field as it is. */
    val value: String?
        get() = null

    /**
     * validate stops the form while a required field is empty.
     */
    val required: Boolean
        get() = false

    /** The checkbox's state when the field is bound. */
    val isCheckboxSelect: Boolean
        get() = false

    /** The most characters the field takes; 0 means no limit. */
    val maxCount: Int
        get() = 0

    /** The list's own background is left off, for a field drawn in its own way. */
    fun transparentBackground(): Boolean = false

    /** A list field starts with its first item picked. */
    fun selectSpinnerFirstItem(): Boolean = false
}
