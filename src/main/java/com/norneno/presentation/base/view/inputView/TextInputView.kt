/*
 * A labelled form field that runs one inflated layout in one of several modes (edit, spinner,
 * text, click, click-new, checkbox) and shows an editable field, a read-only value or a switch
 * under a title that collapses when the field is empty and expands when it has a value.
 * applyInputType stores the mode and initInputType wires the visibility and listeners for it. The
 * value setters write to the edit view, the phone watcher or the text view, then go through
 * updateVisualState, which sets the title style, the visibility and the focus from the current
 * ActiveState. Set the mode before values and the edit input type, because many methods branch on
 * it or return early.
 */
package com.norneno.presentation.base.view.inputView

import android.content.Context
import android.os.Build
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import input.InputTypeChecks
import input.InputViewType
import input.InputViewType.CHECKBOX
import input.InputViewType.CLICK
import input.InputViewType.CLICK_NEW
import input.InputViewType.EDIT
import input.InputViewType.SPINNER
import input.InputViewType.TEXT
import input.ItemSelectionListener
import com.NorneNo.KorkinoVashiSushi.R
import m2.ParameterDialogHelper
import utils.ResourceUtils
import utils.ViewGroupChildren
import m2.ViewUtils
import phone.PhoneWatcher
import views.EditableInputView

class TextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), EditableInputView {

    private val container by ViewUtils.lazyFindView<ConstraintLayout>(this, R.id.text_input_container)
    private val progress by ViewUtils.lazyFindView<ProgressBar>(this, R.id.text_input_progress)
    private val titleView by ViewUtils.lazyFindView<TextView>(this, R.id.text_input_title)
    val editView by ViewUtils.lazyFindView<EditText>(this, R.id.text_input_edit)
    private val clearEditView by ViewUtils.lazyFindView<ImageView>(this, R.id.clear_input_edit)
    private val textView by ViewUtils.lazyFindView<TextView>(this, R.id.text_input_text)
    private val iconView by ViewUtils.lazyFindView<ImageView>(this, R.id.text_input_icon)
    private val switchView by ViewUtils.lazyFindView<SwitchCompat>(this, R.id.text_input_switch)

    /**
     * Built on first use and reused by both title animations, so collapsing and expanding share
     * the same 200 ms timing.
     */
    private val transition: AutoTransition by lazy {
        AutoTransition().apply { duration = 200 }
    }

    /**
     * Stays null until applyInputType runs. With null, initInputType wires nothing and most
     * mode-dependent setters fall through to their default branch.
     */
    private var inputType: InputViewType? = null
    /**
     * Drives the title position and style. ACTIVE expands the title and shows the value view,
     * INACTIVE collapses the title and hides the value view.
     */
    private var state: ActiveState = ActiveState.INACTIVE
    /**
     * Kept so that setIconEnabled(true) can reattach the listener after setIconEnabled(false) has
     * removed it.
     */
    private var clickListener: OnClickListener? = null
    private var checkedListener: ((Boolean) -> Unit)? = null

    private var titleHint: String = EMPTY_VALUE
    private val items: MutableList<String> = mutableListOf()
    private var itemListener: ItemSelectionListener? = null
    /**
     * Holds the wrapped selection listener from setItems. itemListener is set to null while a
     * spinner is disabled and is restored from this field when it is enabled again.
     */
    private var originalListener: ItemSelectionListener? = null

    /**
     * Zero means no counter in the title. When nonzero, the title shows how many characters
     * remain, using textLength.
     */
    private var maxCount: Int = 0
    private var textLength: Int = 0

    /**
     * Stored even when the mode is not EDIT, so initInputType can apply it later when the mode
     * becomes EDIT.
     */
    private var editInputType: Int = 0

    /**
     * Cache of the TextInputView children of the parent given to setNextFocusNavigation, in layout
     * order, used by moveFocusToNextEdit.
     */
    private val siblingViews: MutableList<TextInputView> = mutableListOf()
    private var required: Boolean = false
    var valueListener: ((String) -> Unit)? = null
    var phoneWatcher: PhoneWatcher? = null

    /**
     * Each read clones the container's current constraints into a fresh set, so later changes made
     * elsewhere are kept. It then pins the title's bottom to the parent's bottom, which is the
     * collapsed position.
     */
    private val collapseTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            connect(titleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        }

    /**
     * Same fresh clone as collapseTitleSet, but with the title's bottom constraint removed, so the
     * title is held only by its other constraints, which is the expanded position.
     */
    private val expandTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            clear(titleView.id, ConstraintSet.BOTTOM)
        }

    init {
        inflate(context, R.layout.custom_text_input, this)
        // Gives the edit view a generated id instead of the layout's id.
        editView.id = generateViewId()
        itemListener = originalListener
    }

    private fun initInputType() {
        ViewUtils.setVisibility(iconView, inputType == SPINNER || InputTypeChecks.hasIconType(inputType))
        ViewUtils.setVisibility(switchView, inputType == CHECKBOX)
        when (inputType) {
            EDIT -> {
                ViewUtils.show(editView)
                ViewUtils.hide(textView)
                // Reapplies the stored edit type now that the mode is EDIT. Before this,
                // setInputTypeEdit only stored the value.
                setInputTypeEdit(editInputType)
                setOnClickListener { activate() }
                clearEditView.setOnClickListener { editView.setText("") }
                val value = textView.text.toString()
                // Carries a value shown in text mode into the edit view when switching to EDIT.
                // This is skipped when a phone watcher is set.
                if (value.isNotEmpty() && phoneWatcher == null) ViewUtils.setTextAndCursor(editView, value)
                ViewUtils.setFocusListener(editView, { _, hasFocus ->
                    if (hasFocus) {
                        activate()
                    } else {
                        // Called without clearText, so losing focus collapses the field only if it
                        // is already empty. A filled field stays expanded.
                        clearValue()
                    }
                })
                // Each change sends the phone watcher's formatted text, or otherwise the trimmed
                // text, to valueListener. The counter updates only when maxCount is set. The clear
                // button shows only for a non-empty value in a visible, enabled edit view.
                ViewUtils.addTextChangedListener(editView, true) {
                    if (phoneWatcher != null) {
                        valueListener?.invoke(phoneWatcher?.formattedText().orEmpty())
                    } else {
                        valueListener?.invoke(it.trim().toString())
                    }
                    if (maxCount != 0) {
                        textLength = it.length
                        updateTitleCounter()
                    }
                    setClearAndIconVisibility(!isValueEmpty() && ViewUtils.isVisibleAndEnabled(editView))
                }
            }
            SPINNER -> {
                ViewUtils.hide(editView)
                ViewUtils.hide(textView)
                // The same listener goes on the whole view and on the icon, so a tap on either
                // opens the picker.
                val listener = OnClickListener { showItemPicker() }
                setOnClickListener(listener)
                iconView.setOnClickListener(listener)
            }
            TEXT -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                // Carries an edited value into the read-only text view when switching from EDIT to
                // TEXT.
                val value = editView.text.toString()
                if (value.isNotEmpty()) textView.text = value
                // Removes any click handler left from an earlier mode, so text mode does not react
                // to taps.
                setOnClickListener(null)
            }
            CLICK, CLICK_NEW -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
            }
            CHECKBOX -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                // Toggling the switch reaches onSwitchToggled through its checked-change listener.
                setOnClickListener {
                    ViewUtils.toggleSwitchView(switchView)
                    ViewUtils.animateSwitch(switchView)
                }
                switchView.setOnCheckedChangeListener { _, isChecked -> onSwitchToggled(isChecked) }
            }
            null -> {
                // Nothing
            }
        }
    }

    /**
     * Used by the switch's checked-change listener. It restyles the title and value for the new
     * checked state, then notifies the listener given to setCheckedChangeListener.
     */
    private fun onSwitchToggled(isChecked: Boolean) {
        applyStateStyle(if (isChecked) ActiveState.ACTIVE else ActiveState.INACTIVE)
        checkedListener?.invoke(isChecked)
    }

    /**
     * Used by applyInputType when leaving EDIT, so the activate-on-tap, focus and text-change
     * handlers from EDIT no longer fire.
     */
    private fun clearEditListeners() {
        setOnClickListener(null)
        editView.setOnFocusChangeListener(null)
        ViewUtils.removeWatchers(editView)
    }

    override fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
        setOnClickListener(listener)
    }

    /**
     * In SPINNER mode, disabling clears itemListener, so showItemPicker returns without showing
     * the picker. Enabling restores the wrapped listener saved by setItems.
     */
    override fun applyEnabled(isEnable: Boolean) {
        when (inputType) {
            EDIT -> {
                setIconVisibility(isEnable)
                setClearAndIconVisibility(false)
            }
            SPINNER -> {
                setIconVisibility(isEnable)
                itemListener = if (isEnable) originalListener else null
            }
            TEXT, CLICK, CLICK_NEW -> {
                setIconVisibility(isEnable)
                setClearAndIconVisibility(false)
            }
            else -> {
                // Nothing
            }
        }
    }

    /**
     * A null or empty text only marks the field INACTIVE and does not clear the text already
     * shown. Any other text is written to the phone watcher, the edit view or the text view,
     * depending on mode and watcher. The refresh never requests focus.
     */
    override fun setTextAndState(text: String?, animate: Boolean) {
        if (text.isNullOrEmpty()) {
            state = ActiveState.INACTIVE
        } else {
            if (inputType == EDIT) {
                if (phoneWatcher != null) {
                    phoneWatcher?.setText(text)
                } else {
                    editView.setText(text)
                }
            } else {
                textView.text = text
            }
            state = ActiveState.ACTIVE
        }
        updateVisualState(false, animateTransition = animate)
    }

    /**
     * With clearText false, only the clear button is hidden, and the field collapses only if its
     * value is already empty. With a phone watcher in EDIT mode, the edit text is left as it is,
     * so the collapse then depends on what the watcher formats.
     */
    fun clearValue(clearText: Boolean = false, animateTransition: Boolean = true) {
        setClearAndIconVisibility(false)
        if (clearText) {
            if (inputType == EDIT) {
                if (phoneWatcher == null) editView.setText(EMPTY_VALUE)
            } else {
                textView.text = EMPTY_VALUE
            }
        }
        if (isValueEmpty()) {
            state = ActiveState.INACTIVE
            updateVisualState(animateTransition = animateTransition)
        }
    }

    /**
     * Unlike clearValue, this always resets to INACTIVE and drops focus without animation. The
     * cursor is moved back to 0 after the edit text is emptied.
     */
    override fun clear() {
        if (inputType == EDIT) {
            if (phoneWatcher != null) {
                phoneWatcher?.clearText()
            } else {
                editView.setText(EMPTY_VALUE)
                editView.setSelection(0)
            }
        } else {
            textView.text = EMPTY_VALUE
        }
        state = ActiveState.INACTIVE
        updateVisualState(
            shouldRequestFocus = false,
            shouldClearFocus = true,
            animateTransition = false
        )
    }

    /**
     * Wraps the caller's listener so that every selection also shows the chosen name. The wrapper
     * goes into both listener fields, so enabling and disabling can switch itemListener on and
     * off. selectFirstItem calls the caller's listener directly and sets the text without
     * animation.
     */
    fun setItems(items: List<String>, listener: ItemSelectionListener, selectFirstItem: Boolean) {
        this.items.clear()
        this.items.addAll(items)
        val selectionListener = object : ItemSelectionListener {
            override fun onItemSelected(name: String, position: Int) {
                listener.onItemSelected(name, position)
                setTextAndState(name)
            }
        }
        itemListener = selectionListener
        originalListener = selectionListener
        if (items.isNotEmpty() && selectFirstItem) {
            listener.onItemSelected(items.first(), 0)
            setTextAndState(items.first(), false)
        }
    }

    /**
     * Positions out of range are ignored. setTextAndState already refreshes the view, and the
     * second refresh here neither requests nor clears focus. The selection listener is called only
     * when triggerListener is true.
     */
    override fun selectItem(position: Int, triggerListener: Boolean) {
        items.getOrNull(position)?.let { selectedItem ->
            setTextAndState(selectedItem)
            updateVisualState(shouldRequestFocus = false, shouldClearFocus = false)
            if (triggerListener) {
                originalListener?.onItemSelected(selectedItem, position)
            }
        }
    }

    /**
     * Checkbox mode reports its state as the strings "true" or "false". Edit mode prefers the
     * phone watcher's formatted text. The other modes return the trimmed text-view value.
     */
    override fun getTextValue(): String = when (inputType) {
        EDIT -> if (phoneWatcher != null) phoneWatcher?.formattedText().orEmpty() else editView.text.trim().toString()
        CHECKBOX -> if (switchView.isChecked) "true" else "false"
        else -> textView.text.trim().toString()
    }

    override fun getBooleanValue(): Boolean = if (inputType == CHECKBOX) {
        switchView.isChecked
    } else {
        false
    }

    /**
     * In spinner mode, the value must match an item exactly, and then the item is selected with
     * the listener called. Null, empty or unknown values leave the spinner unchanged. In the other
     * modes, an empty value clears the text and collapses the field, and any other value is
     * written and then activates the field.
     */
    override fun setValue(value: String?, shouldRequestFocus: Boolean) {
        if (inputType == SPINNER) {
            if (!value.isNullOrEmpty()) {
                val selectItemIndex = items.indexOf(value)
                if (selectItemIndex >= 0) {
                    selectItem(selectItemIndex, triggerListener = true)
                }
            }
            return
        }
        if (value.isNullOrEmpty()) {
            clearValue(clearText = true)
            return
        }
        if (inputType == EDIT) {
            if (phoneWatcher != null) {
                phoneWatcher?.setText(value)
            } else {
                editView.setText(value)
            }
        } else {
            textView.text = value
        }
        activate(shouldRequestFocus)
    }

    override fun showProgress() {
        ViewUtils.hideContainer(container)
        ViewUtils.show(progress)
    }

    override fun hideProgress() {
        ViewUtils.show(container)
        ViewUtils.hide(progress)
    }

    /**
     * Autofill hints are applied only from API 26.
     */
    fun setAutofillType(autoFillType: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editView.setAutofillHints(autoFillType)
        }
    }

    /**
     * Values of zero or less leave the earlier settings unchanged. The character limit is always
     * applied to the edit view, but with maskTitle false the stored maxCount stays zero, so the
     * title shows no counter.
     */
    fun setMaxCount(maxCount: Int, maskTitle: Boolean) {
        if (maxCount <= 0) return
        this.maxCount = if (maskTitle) maxCount else 0
        textLength = editView.text.length
        ViewUtils.setMaxLength(editView, maxCount)
    }

    /**
     * Adds or removes the required marker through refreshTitle, which also restyles the title.
     */
    fun setRequired(required: Boolean) {
        this.required = required
        refreshTitle()
    }

    /**
     * Only affects TEXT mode. Other modes return without changing the style.
     */
    fun setTextValueBold(isActive: Boolean) {
        if (inputType != TEXT) return
        if (isActive) {
            ViewUtils.applyTextStyle(textView, R.style.ValueTextStyleBold)
        } else {
            ViewUtils.applyTextStyle(textView, R.style.ValueTextStyle)
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        if (inputType != TEXT) return
        textView.setTextColor(color)
    }

    /**
     * Only acts for modes that InputTypeChecks reports as having an icon. Hiding the icon also
     * removes the click handler, and showing it restores the saved clickListener.
     */
    fun setIconEnabled(isEnable: Boolean) {
        if (!InputTypeChecks.hasIconType(inputType)) return
        if (isEnable) {
            ViewUtils.show(iconView)
            setOnClickListener(clickListener)
        } else {
            ViewUtils.hide(iconView)
            setOnClickListener(null)
        }
    }

    fun setCheckedChangeListener(listener: (Boolean) -> Unit) {
        checkedListener = listener
    }

    /**
     * The style for the new checked state is applied from a posted runnable, on a later
     * main-thread pass, and not during this call.
     */
    override fun setCheckbox(state: Boolean) {
        switchView.isChecked = state
        post { applyStateStyle(if (state) ActiveState.ACTIVE else ActiveState.INACTIVE) }
    }

    /**
     * The hint is the base title. refreshTitle appends or strips the required marker, and
     * updateTitleCounter later adds the remaining count.
     */
    override fun setTitleHint(hint: String) {
        titleHint = hint
        refreshTitle()
    }

    /**
     * Password variations get a reveal icon. For example, a text password type is
     * TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD = 0x81, so mask = 0x80. The first tap computes
     * baseType = 0x81 xor 0x90 xor 0x80 = 0x91 and sets 0x91|0x90 = 0x91, a visible password. The
     * next tap gives baseType = 0x81 and sets 0x80|0x81 = 0x81, hidden again. The text watcher
     * hides the icon while the field is empty.
     */
    fun setInputTypeEdit(inputType: Int) {
        editInputType = inputType
        if (this.inputType != EDIT) return
        editView.inputType = inputType
        val mask = when {
            inputType and TYPE_TEXT_VARIATION_PASSWORD != 0 -> TYPE_TEXT_VARIATION_PASSWORD
            inputType and TYPE_NUMBER_VARIATION_PASSWORD != 0 -> TYPE_NUMBER_VARIATION_PASSWORD
            else -> 0
        }
        if (mask != 0) {
            iconView.isSelected = true
            iconView.setImageResource(R.drawable.ic_password_show)
            iconView.setOnClickListener {
                val baseType = editView.inputType xor (TYPE_TEXT_VARIATION_PASSWORD or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) xor mask
                if (it.isSelected) {
                    it.isSelected = false
                    iconView.setImageResource(R.drawable.ic_password_hide)
                    editView.inputType = baseType or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    it.isSelected = true
                    iconView.setImageResource(R.drawable.ic_password_show)
                    editView.inputType = mask or baseType
                }
                // Changing inputType can move the cursor, so it is put back at the end of the
                // text.
                editView.setSelection(editView.text.length)
            }
            ViewUtils.addTextWatcher(editView) {
                ViewUtils.setVisibility(iconView, it.isNotEmpty())
            }
        }
    }

    fun setErrorTextResId(errorRes: Int) {
        editView.error = ResourceUtils.getString(errorRes)
    }

    /**
     * Showing the clear button hides the icon, because both share the same spot. Hiding the clear
     * button does not bring the icon back.
     */
    private fun setClearAndIconVisibility(isVisible: Boolean) {
        ViewUtils.setVisibility(clearEditView, isVisible)
        if (isVisible) setIconVisibility(false)
    }

    private fun setIconVisibility(isVisible: Boolean) {
        ViewUtils.setVisibility(iconView, isVisible)
    }

    /**
     * Leaving EDIT strips the edit listeners first. initInputType then rewires everything for the
     * new mode.
     */
    fun applyInputType(inputType: InputViewType) {
        if (inputType != EDIT && this.inputType == EDIT) {
            clearEditListeners()
        }
        this.inputType = inputType
        initInputType()
    }

    override fun setInputViewType(type: InputViewType) {
        applyInputType(type)
    }

    /**
     * Only EDIT and SPINNER animate the title. The other modes jump straight to the new layout.
     */
    private fun setTitleExpanded(isExpanded: Boolean, animateTransition: Boolean) {
        val shouldAnimate = animateTransition && (inputType == EDIT || inputType == SPINNER)
        if (isExpanded) expandTitle(shouldAnimate) else collapseTitle(shouldAnimate)
    }

    /**
     * True when the value visible for the current mode is empty. EDIT checks the phone watcher's
     * formatted text if one is set, otherwise the edit text. All other modes check the text view.
     */
    private fun isValueEmpty(): Boolean {
        return (inputType == EDIT && (
                if (phoneWatcher != null) phoneWatcher?.formattedText().orEmpty() else editView.text
                    ).isEmpty()) ||
            (inputType != EDIT && textView.text.isEmpty())
    }

    /**
     * Checkbox styles follow the checked state, and click-new mode always uses its click styles.
     * The other modes use the primary title style when ACTIVE. When INACTIVE, they use a
     * highlighted hint style if the title contains the required marker, and the plain hint style
     * otherwise.
     */
    private fun applyStateStyle(active: ActiveState) {
        if (inputType == CHECKBOX) {
            when (active) {
                ActiveState.ACTIVE -> {
                    ViewUtils.applyTextStyle(titleView, R.style.TitleTextStyleCheckbox)
                    ViewUtils.applyTextStyle(textView, R.style.ValueTextStyle)
                }
                ActiveState.INACTIVE -> {
                    ViewUtils.applyTextStyle(titleView, R.style.HintTextStyle)
                    ViewUtils.applyTextStyle(textView, R.style.ValueTextStyleLight)
                }
            }
        } else if (inputType == CLICK_NEW) {
            ViewUtils.applyTextStyle(titleView, R.style.TitleTextStyleClick)
            ViewUtils.applyTextStyle(textView, R.style.ValueTextStyleClick)
        } else {
            val style = when (active) {
                ActiveState.ACTIVE -> R.style.TitleTextStylePrimary
                ActiveState.INACTIVE -> if (titleView.text.contains(IS_REQUIRED, true)) {
                    R.style.HintPrimaryTextStyle
                } else {
                    R.style.HintTextStyle
                }
            }
            ViewUtils.applyTextStyle(titleView, style)
        }
    }

    private fun collapseTitle(withTransition: Boolean) {
        if (withTransition) TransitionManager.beginDelayedTransition(container, transition)
        collapseTitleSet.applyTo(container)
    }

    private fun expandTitle(withTransition: Boolean) {
        if (withTransition) TransitionManager.beginDelayedTransition(container, transition)
        expandTitleSet.applyTo(container)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends transitions still running on the container once the view leaves the window.
        TransitionManager.endTransitions(container)
    }

    /**
     * Does nothing without items or while disabled, because itemListener is then null. The current
     * text is passed as the preselected value. The chosen name is mapped back with indexOf, so
     * with duplicate names the first position is reported.
     */
    private fun showItemPicker() {
        if (items.isEmpty()) return
        val listener = itemListener ?: return
        ParameterDialogHelper.showSelectionDialog(
            this, items, textView.text.toString(),
            itemSelectionListener = {
                listener.onItemSelected(it, items.indexOf(it))
            })
    }

    /**
     * Inside a [ViewGroup] the "next" IME action moves focus to the next editable [TextInputView],
     * otherwise the action is "done".
     */
    fun setNextFocusNavigation(parentView: View?, saveViews: Boolean = true) {
        // Clears the next-navigation flag and the done-action bits first, so repeated calls do not
        // pile up options from earlier calls.
        val options = editView.imeOptions and EditorInfo.IME_FLAG_NAVIGATE_NEXT.inv() and EditorInfo.IME_ACTION_DONE.inv()
        if (parentView is ViewGroup) {
            editView.imeOptions = options or EditorInfo.IME_FLAG_NAVIGATE_NEXT
            editView.setOnEditorActionListener { _, actionId, _ ->
                moveFocusToNextEdit(actionId, saveViews, parentView)
            }
        } else {
            editView.imeOptions = options or EditorInfo.IME_ACTION_DONE
        }
    }

    /**
     * Consumes the action (returns true) only when it activates another editable sibling. If this
     * view is last or missing from the list, the scan starts at index 0. For example, with
     * siblings [A, B, C] and this = C, the scan checks A, then B, then C, and activates the first
     * one that is visible and in EDIT mode.
     */
    private fun moveFocusToNextEdit(actionId: Int, saveViews: Boolean, container: ViewGroup): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // With saveViews false, the cache is rebuilt on every "next" action, so children added
            // or removed since the last action are picked up.
            if (!saveViews) siblingViews.clear()
            if (siblingViews.isEmpty()) {
                // Siblings are cached in layout order, so "next" walks the children from the first
                // to the last.
                val allChildren = ViewGroupChildren.children(container)
                    .mapNotNull { it as? TextInputView }
                    .toMutableList()
                siblingViews.addAll(allChildren)
            }
            val nextIndex = siblingViews.indexOf(this) + 1
            val startIndex = if (nextIndex >= siblingViews.size) 0 else nextIndex
            if (startIndex >= 0) {
                for (index in startIndex..siblingViews.lastIndex) {
                    val nextView = siblingViews[index]
                    if (nextView.visibility == VISIBLE && nextView.inputType == EDIT) {
                        nextView.activate()
                        return true
                    }
                }
            }
            return false
        } else {
            return false
        }
    }

    /**
     * Modes with an icon ignore the requested state and derive it from the text view: empty text
     * gives INACTIVE even after activate(). The counter and style are refreshed before the views
     * are shown or hidden and the title is moved.
     */
    private fun updateVisualState(
        shouldRequestFocus: Boolean = true,
        shouldClearFocus: Boolean = true,
        animateTransition: Boolean = true
    ) {
        if (InputTypeChecks.hasIconType(inputType)) {
            state = if (textView.text.isEmpty()) ActiveState.INACTIVE else ActiveState.ACTIVE
        }
        updateTitleCounter()
        applyStateStyle(state)
        when (state) {
            ActiveState.ACTIVE -> {
                if (inputType == EDIT) {
                    ViewUtils.show(editView)
                    if (shouldRequestFocus) {
                        editView.requestFocus()
                        ViewUtils.showKeyboard(editView)
                    }
                } else {
                    ViewUtils.show(textView)
                }
                setTitleExpanded(true, animateTransition)
            }
            ActiveState.INACTIVE -> {
                if (inputType == EDIT) {
                    if (shouldClearFocus) editView.clearFocus()
                    ViewUtils.hide(editView)
                } else {
                    ViewUtils.hide(textView)
                }
                setTitleExpanded(false, animateTransition)
            }
        }
    }

    /**
     * With titleHint "Name", maxCount 50 and textLength 12, an ACTIVE field shows "Name - 38". An
     * INACTIVE field shows only the hint.
     */
    private fun updateTitleCounter() {
        if (maxCount == 0) return
        when (state) {
            ActiveState.ACTIVE -> {
                titleView.text = "$titleHint - ${maxCount - textLength}"
            }
            ActiveState.INACTIVE -> titleView.text = titleHint
        }
    }

    /**
     * Marks the field ACTIVE and refreshes it, focusing the edit view by default. The clear button
     * is shown only when there is a value and the edit view is visible and enabled.
     */
    fun activate(shouldRequestFocus: Boolean = true, animateTransition: Boolean = true) {
        state = ActiveState.ACTIVE
        updateVisualState(shouldRequestFocus, animateTransition = animateTransition)
        if (!isValueEmpty() && ViewUtils.isVisibleAndEnabled(editView)) {
            setClearAndIconVisibility(true)
        }
    }

    override fun getInputType(): InputViewType? = inputType

    /**
     * The marker is appended at most once and removed wherever it appears. For example, "Name"
     * becomes "Name *" when required and goes back to "Name" when not. The style is reapplied
     * because the inactive hint style depends on the marker.
     */
    private fun refreshTitle() {
        if (required) {
            if (!titleHint.contains(IS_REQUIRED)) {
                titleHint += IS_REQUIRED
            }
        } else {
            titleHint = titleHint.replace(IS_REQUIRED, EMPTY_VALUE)
        }
        titleView.text = titleHint
        applyStateStyle(state)
    }

    private enum class ActiveState {
        ACTIVE, INACTIVE
    }

    private companion object {
        const val EMPTY_VALUE = ""
        /**
         * Appended to the title of required fields. applyStateStyle checks for it, ignoring case,
         * to pick the highlighted hint style.
         */
        const val IS_REQUIRED = " *"
    }

}
