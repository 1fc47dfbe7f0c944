/*
 * Shows a titled group of input rows, one per InputFieldKey, inside an inflated layout of title,
 * divider and item container. setTitleAndItems builds or reuses a TitleListItemHolder for each
 * key, sets it up by its InputViewType, and records it in views. The isViewReady flag makes edit
 * callbacks wait until binding ends. Later calls find a row by model name through views and change
 * its text, icon, visibility or cursor. Checkbox changes go both to checkListener and, for three
 * model names, to AppPreferences.
 */
package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.TextInputView
import m2.bindView
import m2.getColorCompat
import m2.hide
import m2.setVisible
import m2.show
import formatting.ItemInputFormatter
import inputfields.InputFieldKey
import inputfields.TitleListItemHolder
import views.EditableInputView
import input.InputTypeChecks
import input.InputViewType
import input.ItemSelectionListener
import q1.AppPreferences

/**
 * Container of input rows whose callbacks are set by the owner before setTitleAndItems is called,
 * since each row's handlers read them when events fire.
 */
class TitleListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleTextView: TextView by bindView(R.id.title_list_text)
    private val dividerView: View by bindView(R.id.title_list_divider)
    private val itemsGroupView: ViewGroup by bindView(R.id.title_list_items)
    private val itemFormatter: ItemInputFormatter = ItemInputFormatter()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Ordered map from the last bound key to its row; lookups match on modelName only. Holders
     * whose model name is missing from a later binding stay here although their rows are no longer
     * attached.
     */
    val views: MutableMap<InputFieldKey, TitleListItemHolder> = LinkedHashMap()

    /**
     * Receives EDIT row text changes, only after binding has finished.
     */
    var listener: ((modelName: TextDataModelName, value: String) -> Unit)? = null
    var checkListener: ((modelName: TextDataModelName, value: Boolean) -> Unit)? = null
    var clickListener: ((modelName: TextDataModelName) -> Unit)? = null
    /**
     * Both spinner creators must return non-null for a SPINNER row to get items; otherwise
     * bindSpinner leaves the row without items.
     */
    var spinnerItemsCreator: ((modelName: TextDataModelName) -> List<String>?)? = null
    var spinnerListenerCreator: ((modelName: TextDataModelName) -> ItemSelectionListener?)? = null

    // Value changes are only reported once all items have been bound
    private var isViewReady = false

    init {
        // Attaching custom_title_list to this view puts the title, divider and item container ids
        // under it for the bound view properties.
        inflate(context, R.layout.custom_title_list, this)
    }

    fun setTitleAndItems(
        title: String?,
        models: List<InputFieldKey>,
        parentView: View? = null
    ) {
        if (title == null) {
            titleTextView.hide()
        } else {
            titleTextView.text = title
            titleTextView.show()
        }

        // Value changes are dropped again until this binding is done.
        isViewReady = false
        dividerView.setVisible(models.isNotEmpty())

        // The background is only ever set to transparent here and never set back, so it stays
        // transparent on later bindings.
        if (models.any { it.transparentBackground() }) {
            itemsGroupView.setBackgroundColor(context.getColorCompat(R.color.transparent))
        }
        // Reused holder containers are detached here, which lets addView below re-add them without
        // a parent conflict.
        itemsGroupView.removeAllViews()

        for (model in models) {
            // Holders are looked up by model name, not by key equality, so a rebind with changed
            // key fields reuses the existing holder instead of inflating a new one. The stale key
            // is taken out here and the holder is put back under the new key below.
            val holder = views.entries.firstOrNull { it.key.modelName == model.modelName }?.let { views.remove(it.key) }
                ?: TitleListItemHolder(inflater.inflate(R.layout.custom_title_list_item, itemsGroupView, false))
            holder.inputView.applyInputType(model.inputViewType)
            holder.inputView.setInputTypeEdit(itemFormatter.getInputType(model))
            when (model.inputViewType) {
                InputViewType.CLICK, InputViewType.CLICK_NEW -> {
                    holder.inputView.setClickListener { clickListener?.invoke(model.modelName) }
                }
                InputViewType.CHECKBOX -> {
                    holder.inputView.setCheckbox(model.isCheckboxSelect)
                    // After 100 ms the checkbox is set to checked again when the model is
                    // selected; a model that is not selected gets no delayed reset to unchecked.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (model.isCheckboxSelect) {
                            holder.inputView.setCheckbox(true)
                        }
                    }, 100)
                    // Both checking and unchecking are reported and persisted.
                    holder.inputView.setCheckedChangeListener {
                        checkListener?.invoke(model.modelName, it)
                        when (model.modelName) {
                            // Only these three model names are persisted; other checkboxes reach
                            // checkListener alone.
                            TextDataModelName.CONTACTLESS_SERVICE -> AppPreferences.putContactlessService(it)
                            TextDataModelName.NOT_CALL_BACK -> AppPreferences.putDoNotCallBack(it)
                            TextDataModelName.CUTLERY -> AppPreferences.putSpreading(it)
                            else -> Unit
                        }
                    }
                }
                InputViewType.EDIT -> {
                    holder.inputView.setNextFocusNavigation(parentView)
                    holder.inputView.setAutofillType(itemFormatter.getAutofillType(model))
                    // A maxCount of 0 means no limit: Int.MAX_VALUE with the counter hidden.
                    if (model.maxCount == 0) {
                        holder.inputView.setMaxCount(Int.MAX_VALUE, false)
                    } else {
                        holder.inputView.setMaxCount(model.maxCount, itemFormatter.showCounter(model.modelName))
                    }
                    holder.inputView.valueListener = { value ->
                        // Edits made while items are still being bound are dropped, so setting
                        // initial values does not reach the listener, on a second call to
                        // setTitleAndItems too.
                        if (isViewReady) {
                            listener?.invoke(model.modelName, value)
                        }
                    }
                }
                // The holder's input view is passed directly, so the lookup by model name in
                // bindSpinner is not used from here.
                InputViewType.SPINNER -> bindSpinner(holder.inputView, modelName = model.modelName, isFirst = model.selectSpinnerFirstItem())
                else -> Unit
            }
            // bind runs after the per-type setup and while isViewReady is still false, so values
            // it sets do not reach listener.
            holder.bind(model, itemFormatter)

            if (model.inputViewType == InputViewType.TEXT || InputTypeChecks.isInput(model.inputViewType)) {
                // Posted, so activation runs on a later main-thread pass, after the row is added
                // and isViewReady is true.
                holder.inputView.post { activate(holder) }
            }
            itemsGroupView.addView(holder.container)
            // LinkedHashMap keeps insertion order, so views follows the order of the latest binding
            // of each model.
            views[model] = holder
        }

        isViewReady = true
    }

    /**
     * A null inputView falls back to the row found by model name; a missing creator result stops
     * without changing the row.
     */
    private fun bindSpinner(inputView: TextInputView?, modelName: TextDataModelName, isFirst: Boolean) {
        val textInputView = inputView ?: views.entries.firstOrNull { it.key.modelName == modelName }?.value?.inputView
        val items = spinnerItemsCreator?.invoke(modelName) ?: return
        val listener = spinnerListenerCreator?.invoke(modelName) ?: return
        textInputView?.setItems(items, listener, isFirst)
    }

    fun setItemsHidden(isHidden: Boolean) {
        dividerView.setVisible(!isHidden)
        // Only the text view of the last inserted holder is toggled; with no holders yet only the
        // divider is.
        views.entries.lastOrNull()?.value?.textView?.setVisible(!isHidden)
    }

    /**
     * Changes only the first row with that model name; an unknown name is ignored.
     */
    fun setItemValue(modelName: TextDataModelName, value: String) {
        views.entries.firstOrNull { it.key.modelName == modelName }?.value?.setText(value)
    }

    fun updateItem(item: InputFieldKey) {
        views.entries.firstOrNull { it.key.modelName == item.modelName }?.value?.bind(item, itemFormatter)
    }

    /**
     * The index counts from the end. With 5 children and indexFromEnd 2 the view goes in at index
     * 3, before the last two rows; 0 appends; a value above childCount adds nothing.
     */
    fun insertViewFromEnd(itemView: View, indexFromEnd: Int) {
        val index = itemsGroupView.childCount - indexFromEnd
        if (index < 0) {
            return
        }

        itemsGroupView.addView(itemView, index)
    }

    /**
     * Builds a new map on each call, in the same order as views, so changes to it do not touch
     * views.
     */
    fun getIconViews(): Map<InputFieldKey, ImageView> {
        val iconViews = mutableMapOf<InputFieldKey, ImageView>()
        views.entries.forEach { iconViews[it.key] = it.value.iconView }
        return iconViews
    }

    fun getInputViews(): Map<InputFieldKey, EditableInputView> {
        val editViews = mutableMapOf<InputFieldKey, EditableInputView>()
        views.entries.forEach { editViews[it.key] = it.value.inputView }
        return editViews
    }

    fun setItemIcon(modelName: TextDataModelName, drawable: Drawable?) {
        val iconView = views.entries.firstOrNull { it.key.modelName == modelName }?.value?.iconView
        iconView?.apply {
            setImageDrawable(drawable)
            // Clearing the color filter shows the drawable in its own colors. setIconResource
            // leaves any filter in place.
            colorFilter = null
        }
    }

    fun setIconResource(@DrawableRes resource: Int, modelName: TextDataModelName) {
        val iconView = getIconViews().entries.firstOrNull { it.key.modelName == modelName }?.value
        iconView?.setImageResource(resource)
    }

    /**
     * Exact, case-sensitive match on the row text; an unknown model name or null text gives false.
     */
    fun isValueTrue(modelName: TextDataModelName): Boolean {
        val text = views.entries.firstOrNull { it.key.modelName == modelName }?.value?.getText()
        return text == "true"
    }

    /**
     * Hides or shows the whole row container, not only its input.
     */
    fun setItemVisible(isVisible: Boolean, modelName: TextDataModelName) {
        val holder = views.entries.firstOrNull { it.key.modelName == modelName }?.value ?: return
        holder.container?.setVisible(isVisible)
    }

    fun setItemEnabled(modelName: TextDataModelName, enable: Boolean) {
        views.entries.firstOrNull { it.key.modelName == modelName }?.value?.inputView?.setIconEnabled(enable)
    }

    private fun activate(holder: TitleListItemHolder?) {
        holder?.inputView?.activate(true, false)
    }

    /**
     * Looks the row up through a fresh getInputViews copy; an unknown model name does nothing.
     */
    fun setCursorPosition(position: Int, modelName: TextDataModelName) {
        getInputViews().entries.find { it.key.modelName == modelName }?.value?.setCursorPosition(position)
    }
}
