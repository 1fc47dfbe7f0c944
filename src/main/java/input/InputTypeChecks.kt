package input

/** Groups of field types that the form controls treat alike. */
object InputTypeChecks {
    /** Fields whose value is set after a tap: their icon and state follow the text shown. */
    fun hasIconType(type: InputViewType?): Boolean = type == InputViewType.CLICK || type == InputViewType.CLICK_NEW

    /** Fields the user types into. */
    fun isInput(type: InputViewType): Boolean = type == InputViewType.EDIT
}
