package input

/** How a form field shows and takes its value. */
enum class InputViewType {
    /** Typed text. */
    EDIT,

    /** One item picked from a list. */
    SPINNER,

    /** Read-only text. */
    TEXT,

    /** A value set by the screen after a tap on the field. */
    CLICK,

    /** As CLICK, styled as a link to something new. */
    CLICK_NEW,

    /** An on/off switch. */
    CHECKBOX
}
