package m2

import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.SwitchCompat
import java.util.WeakHashMap

/** View helpers shared by the screens and controls. */
object ViewUtils {
    /** A lazy findViewById on [root]. */
    fun <T> lazyView(root: View, @IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
        // NONE means no locking, so read the value on the main thread only. The cast is unchecked:
        // a wrong T fails where the value is used, and an id that is not found gives null.
        @Suppress("UNCHECKED_CAST")
        root.findViewById<View>(id) as T
    }
    fun <T> bindView(root: View, @IdRes id: Int): Lazy<T> = lazyView(root, id)
    fun <T> lazyFindView(root: View, @IdRes id: Int): Lazy<T> = lazyView(root, id)
    fun <T> findLazy(root: View, @IdRes id: Int): Lazy<T> = lazyView(root, id)
    fun <T> View.findView(@IdRes id: Int): Lazy<T> = lazyView(this, id)
    fun <T> findLazyView(root: View, @IdRes id: Int): Lazy<T> = lazyView(root, id)

    fun setVisible(view: View, visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden view takes no space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
    fun setVisibility(view: View, visible: Boolean) = setVisible(view, visible)

    fun isVisibleAndEnabled(view: View): Boolean = view.visibility == View.VISIBLE && view.isEnabled

    fun show(view: View) = setVisible(view, true)
    fun showView(view: View) = show(view)
    fun hide(view: View) = setVisible(view, false)
    fun collapseView(view: View) = hide(view)
    fun gone(view: View) = hide(view)

    /** Makes the view invisible while keeping its space. */
    fun hideView(view: View) {
        view.visibility = View.INVISIBLE
    }
    fun hideContainer(view: View) = hideView(view)
    fun invisible(view: View) = hideView(view)

    /** A short press-like scale animation. */
    fun animateClick(view: View) {
        // Down to 90% in 75 ms, then back in 75 ms; the second animation starts only once the
        // first ends.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(75).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(75).start()
        }.start()
    }
    fun animateSwitch(switchView: SwitchCompat) = animateClick(switchView)

    fun toggleSwitchView(switchView: SwitchCompat) {
        switchView.isChecked = !switchView.isChecked
    }

    /** Calls [onChanged] with the text after each change; returns the watcher. */
    fun addTextWatcher(editText: EditText, onChanged: (String) -> Unit): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Only the final text is passed on, with null as empty; the watcher is returned so the
        // caller can remove it.
        override fun afterTextChanged(s: Editable?) = onChanged(s?.toString().orEmpty())
    }.also(editText::addTextChangedListener)

    /** As addTextWatcher; a [tracked] watcher is taken off again by removeWatchers. */
    fun addTextChangedListener(editText: EditText, tracked: Boolean = false, onChanged: (String) -> Unit) {
        val watcher = addTextWatcher(editText, onChanged)
        // Only tracked watchers are kept, so removeWatchers leaves untracked ones in place.
        if (tracked) trackedWatchers.getOrPut(editText) { mutableListOf() }.add(watcher)
    }

    fun removeWatchers(editText: EditText) {
        // Removes every tracked watcher of this field at once and forgets them.
        trackedWatchers.remove(editText)?.forEach(editText::removeTextChangedListener)
    }

    /**
     * Weak keys let an EditText that nothing else holds be collected together with its entry.
     */
    private val trackedWatchers = WeakHashMap<EditText, MutableList<TextWatcher>>()

    /** Sets the text and puts the cursor after it. */
    fun setTextAndCursor(editText: EditText, text: String) {
        editText.setText(text)
        // Runs after setText, so the cursor goes to the end of the text actually shown, after any
        // input filter has cut it.
        editText.setSelection(editText.text.length)
    }

    fun setFocusListener(view: View, listener: (View, Boolean) -> Unit) {
        view.onFocusChangeListener = View.OnFocusChangeListener(listener)
    }

    fun setMaxLength(editText: EditText, maxLength: Int) = editText.setMaxLength(maxLength)

    /** The height [view] needs for its content at its width (its parent's inner width before layout). */
    fun measureContentHeight(view: View): Int {
        // Before the first layout the parent's inner width stands in: 1080 wide with 16 px padding
        // on each side gives 1048. Without either, the width is 0 and is measured unbounded.
        val width = view.width.takeIf { it > 0 } ?: (view.parent as? View)?.let { it.width - it.paddingLeft - it.paddingRight } ?: 0
        // Unbounded height, so the result is the full height of the content.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, if (width > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return view.measuredHeight
    }

    /** Shows [height] pixels of the view; 0 collapses it. */
    fun setVisibleHeight(view: View, height: Int) {
        // Reassigning layoutParams asks for a new layout, which applying the height alone would
        // not.
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }

    /** Grows the view from its height to the height of its content. */
    fun animateExpand(view: View, interpolator: Interpolator, durationMs: Int) =
        animateHeight(view, measureContentHeight(view), interpolator, durationMs)

    /** Shrinks the view to no height. */
    fun animateCollapse(view: View, interpolator: Interpolator, durationMs: Int) = animateHeight(view, 0, interpolator, durationMs)

    private fun animateHeight(view: View, to: Int, interpolator: Interpolator, durationMs: Int) {
        // Starts from the view's current laid-out height, and an expand ends on a fixed pixel
        // height, not WRAP_CONTENT.
        ValueAnimator.ofInt(view.height, to).apply {
            this.interpolator = interpolator
            duration = durationMs.toLong()
            addUpdateListener { setVisibleHeight(view, it.animatedValue as Int) }
            start()
        }
    }

    /** Applies a text appearance style. */
    fun applyTextStyle(textView: TextView, @StyleRes style: Int) = textView.setCustomTextStyle(style)

    fun showKeyboard(view: View) {
        view.requestFocus()
        // Focus comes first; SHOW_IMPLICIT is only a request, which the system may decline.
        inputMethodManager(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        // Uses the window token; a detached view has none, so nothing is hidden.
        inputMethodManager(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** Detaches the view from its old parent so that it can be added elsewhere. */
    fun prepareView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** Sets the given margins; a null one stays as it is. */
    fun setMargins(view: View, left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
        // A view without margin params is left as it is.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
        // Reassigning the params makes the new margins take effect in the next layout.
        view.layoutParams = params
    }
}

fun <T> lazyFindView(root: View, @IdRes id: Int): Lazy<T> = ViewUtils.lazyView(root, id)
fun show(view: View) = ViewUtils.show(view)
fun hide(view: View) = ViewUtils.hide(view)
fun showKeyboard(view: View) = ViewUtils.showKeyboard(view)
