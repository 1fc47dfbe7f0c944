package inputfields

import android.view.View
import android.widget.ImageView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.inputView.TextInputView
import formatting.ItemInputFormatter
import m2.setVisible

/** One row of a TitleListView: the root of custom_title_list_item. */
class TitleListItemHolder(val container: View) {
    /**
     * Both views are looked up once, so the row layout must contain both ids.
     */
    val inputView: TextInputView = container.findViewById(R.id.title_list_item_text)
    val textView: View
        get() = inputView
    val iconView: ImageView = container.findViewById(R.id.title_list_item_icon)
    /**
     * Kept for setCashMode, which reads required again. It is null until the first bind.
     */
    private var model: InputFieldKey? = null

    /** Shows the model's title, required marker and value (the list's [formatter] set its input type). */
    @Suppress("UNUSED_PARAMETER")
    fun bind(model: InputFieldKey, formatter: ItemInputFormatter) {
        this.model = model
        inputView.setTitleHint(model.hint)
        inputView.setRequired(model.required)
        // A null value keeps whatever text the row showed before.
        model.value?.let { inputView.setTextAndState(it, false) }
    }

    fun setText(value: String) = inputView.setValue(value)

    fun getText(): String? = inputView.getTextValue()

    /** The change row shows only for a cash payment, required as its model now says. */
    fun setCashMode(isCash: Boolean) {
        container.setVisible(isCash)
        // Before any bind, the row counts as not required.
        inputView.setRequired(model?.required == true)
    }
}
