package views

import android.view.View
import com.norneno.presentation.base.view.inputView.TextInputView
import input.InputViewType

/** One field of a form, as the screens read and fill it. */
interface EditableInputView {
    fun setClickListener(listener: View.OnClickListener?)

    fun applyEnabled(isEnable: Boolean)

    /** Shows [text] as the value; null or empty only marks the field inactive. */
    fun setTextAndState(text: String?, animate: Boolean = true)

    fun clear()

    fun selectItem(position: Int, triggerListener: Boolean)

    fun getTextValue(): String

    fun getBooleanValue(): Boolean

    /** Sets the value from code; null or empty clears it. */
    fun setValue(value: String?, shouldRequestFocus: Boolean = false)

    fun showProgress()

    fun hideProgress()

    fun setCheckbox(state: Boolean)

    fun setTitleHint(hint: String)

    fun setInputViewType(type: InputViewType)

    fun getInputType(): InputViewType?

    fun setText(text: String?) = setValue(text, false)

    /**
     * By default the listener hears the selection; pass false to select quietly.
     */
    fun setSelectedIndex(index: Int, triggerListener: Boolean = true) = selectItem(index, triggerListener)

    /** With [show], drops the value so the title shows in its place. */
    fun showTitle(show: Boolean) {
        // Hiding the title leaves the value as it is.
        if (show) clear()
    }

    /**
     * Only a TextInputView with an edit view moves its cursor; on any other field this call does
     * nothing.
     */
    fun setCursorPosition(position: Int) {
        (this as? TextInputView)?.editView?.setSelection(position)
    }
}
