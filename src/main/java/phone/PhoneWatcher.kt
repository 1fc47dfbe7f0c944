package phone

import android.telephony.PhoneNumberFormattingTextWatcher
import android.widget.EditText

/** Formats the phone number typed into [editText] as the user types; attaches itself. */
class PhoneWatcher(private val editText: EditText) : PhoneNumberFormattingTextWatcher() {
    init {
        // The watcher starts formatting as soon as it is constructed.
        editText.addTextChangedListener(this)
    }

    /** The formatted number, or null when none is typed. */
    fun formattedText(): String? = editText.text?.toString()?.takeIf { it.isNotEmpty() }

    fun setText(text: String) {
        editText.setText(text)
        // Moves the cursor to the end so typing continues after the set text.
        editText.setSelection(editText.text.length)
    }

    fun clearText() = editText.setText("")
}
