package builder

/** One dialog button; [tag] finds it again (BottomDialog.setButtonEnabled). */
class DialogButton(val text: String, val tag: String, val hideOnClick: Boolean = true, val action: () -> Unit)

/** Collects the buttons of a dialog. */
class DialogBuilder {
    private val buttons = mutableListOf<DialogButton>()

    fun add(button: DialogButton) = apply { buttons.add(button) }

    /**
     * Returns a copy, so later add calls don't change a built list.
     */
    fun build(): List<DialogButton> = buttons.toList()
}
