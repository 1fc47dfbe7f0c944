/*
 * A toolbar search bar that inflates its layout, colours its hint, icons and text tint from theme
 * attributes, and connects the text field to listener properties. Each edit reaches
 * onQueryTextChanged at once, and reaches onQueryRxTextChanged only after typing pauses.
 * setExpanded shows or hides the bar together with focus and keyboard, and the close button goes
 * through it to clear or collapse. The search container's height follows the orientation, which is
 * set in onFinishInflate and again on each configuration change that alters it.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.presentation.base.view.base.BaseEditText
import io.reactivex.rxjava3.schedulers.Schedulers
import m2.ThemeColors
import m2.ViewUtils
import sb.RxTextUtils
import java.util.concurrent.TimeUnit

class SearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Milliseconds with no new text before the query is passed on: typing that stops at time t
         * is dispatched at about t + 700 ms, and any keystroke in between restarts the wait.
         */
        private const val QUERY_DEBOUNCE_DELAY = 700L
    }

    private val searchEdit: BaseEditText by ViewUtils.bindView(this, R.id.search_edit)
    private val searchIcon: IconImageView by ViewUtils.bindView(this, R.id.search_icon)
    private val searchClose: IconImageView by ViewUtils.bindView(this, R.id.search_close)
    private val searchContainer: RelativeLayout by ViewUtils.bindView(this, R.id.search_container)
    private val searchDivider: View by ViewUtils.bindView(this, R.id.searchDivider)
    /**
     * lazy takes the height class as its initializer, so each dimension is read from resources
     * once, on first use in applyOrientation.
     */
    private val landscapeHeight: Int by lazy(LandscapeToolbarHeight(context))
    private val portraitHeight: Int by lazy(PortraitToolbarHeight(context))

    /**
     * The listener fields are all nullable and are invoked with ?., so an unset listener turns its
     * event into a no-op.
     */
    private var queryRxTextChangedListener: ((String) -> Unit)? = null
    private var queryTextChangedListener: ((String) -> Unit)? = null
    private var expandedChangedListener: ((Boolean) -> Unit)? = null
    private var focusChangeListener: ((SearchView, Boolean) -> Unit)? = null
    private var closeClickListener: (() -> Unit)? = null
    /**
     * Orientation last applied to the container; it holds 0 (undefined) until onFinishInflate or a
     * configuration change sets it.
     */
    private var orientation = 0

    /**
     * These properties only read and write the private fields, and listeners are looked up when
     * each event fires, so replacing one takes effect on the next event.
     */
    var onQueryTextFocusChangeListener: ((SearchView, Boolean) -> Unit)?
        get() = this.focusChangeListener
        set(value) {
            this.focusChangeListener = value
        }

    var onQueryRxTextChanged: ((String) -> Unit)?
        get() = this.queryRxTextChangedListener
        set(value) {
            this.queryRxTextChangedListener = value
        }

    var onQueryTextChanged: ((String) -> Unit)?
        get() = this.queryTextChangedListener
        set(value) {
            this.queryTextChangedListener = value
        }

    var onExpandedChanged: ((Boolean) -> Unit)?
        get() = this.expandedChangedListener
        set(value) {
            this.expandedChangedListener = value
        }

    var onCloseClick: (() -> Unit)?
        get() = this.closeClickListener
        set(value) {
            this.closeClickListener = value
        }

    val editView: EditText
        get() = this.searchEdit

    /**
     * Current raw text of the field, read on each access and not debounced.
     */
    val query: String
        get() = this.searchEdit.text.toString()

    init {
        // The child views configured below come from this layout, so it has to be inflated first.
        inflate(context, R.layout.custom_search_view, this)
        val colorToolbar = ThemeColors.attrColor(context, R.attr.colorToolbar)
        setBackgroundColor(colorToolbar)
        // The hint and both icons share the light toolbar text colour, while the field's tint uses
        // the plain toolbar text colour.
        val colorToolbarTextLightHint = ThemeColors.attrColor(context, R.attr.colorToolbarTextLight)
        searchEdit.setHintTextColor(colorToolbarTextLightHint)
        searchIcon.setImageColor(colorToolbarTextLightHint)
        searchClose.setImageColor(colorToolbarTextLightHint)
        val colorTint = ThemeColors.attrColor(context, R.attr.colorToolbarText)
        try {
            // A failure while tinting is only logged, so construction still finishes without the
            // custom tint.
            EditTextTint.Builder(searchEdit).tintColor(colorTint).build().commit()
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }
        // Focus changes are passed on with this SearchView as the source rather than the inner
        // edit text.
        searchEdit.setOnFocusChangeListener { view, isFocused -> onFocusChanged(view, isFocused) }
        // Fires on every text change, including the programmatic clears done by setQuery("") and
        // by collapsing.
        ViewUtils.addTextWatcher(searchEdit) { text ->
            onQueryTextChanged?.invoke(text)
        }
        // Empty text is filtered out after debouncing, so clearing the field drops a pending query
        // and never reaches onQueryRxTextChanged, which is called on the main thread.
        setupQueryDebounce()
        searchClose.setOnClickListener { view -> onCloseButtonClicked(view) }
    }

    fun setHintText(text: String) {
        searchEdit.hint = text
    }

    fun setQuery(text: String) {
        searchEdit.setText(text)
    }

    fun setExpanded(expanded: Boolean) {
        // Both branches notify expandedChangedListener, even when the bar is already in the
        // requested state.
        if (expanded) {
            searchEdit.requestFocus()
            ViewUtils.showKeyboard(searchEdit)
            ViewUtils.show(this)
            expandedChangedListener?.invoke(expanded)
        } else {
            searchEdit.clearFocus()
            ViewUtils.hideKeyboard(searchEdit)
            // Clearing reaches onQueryTextChanged with an empty string, but the debounced stream
            // drops empty text.
            searchEdit.setText("")
            ViewUtils.hide(this)
            expandedChangedListener?.invoke(expanded)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration is ignored, and the height is only re-applied when the orientation
        // really differs from the stored one.
        newConfig?.let {
            val newOrientation = it.orientation
            if (orientation != newOrientation) {
                applyOrientation(newOrientation)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reads the orientation in effect when inflation ends, so the first height matches the
        // screen.
        orientation = context.resources.configuration.orientation
        applyOrientation(orientation)
    }

    fun setDividerVisible(show: Boolean) {
        ViewUtils.setVisible(searchDivider, show)
    }

    private fun applyOrientation(orientation: Int) {
        // With no layout params the method returns before storing the orientation, so a later
        // change will try again.
        val params = searchContainer.layoutParams ?: return
        // Any orientation other than landscape, including undefined, gets the portrait height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = landscapeHeight
        } else {
            params.height = portraitHeight
        }
        // Reassigning the params is what makes the view pick up the new height.
        searchContainer.layoutParams = params
        this.orientation = orientation
    }

    private fun setupQueryDebounce() {
        // RxJava's debounce emits on its computation scheduler by default, so observeOn is needed
        // to move delivery onto the main thread.
        RxTextUtils.from(searchEdit)
            .debounce(QUERY_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS)
            .filter { hasText(it) }
            .observeOn(Schedulers.from(ContextCompat.getMainExecutor(context)))
            .subscribe { dispatchQueryRx(it) }
    }

    private fun hasText(text: CharSequence) = text.isNotEmpty()

    private fun dispatchQueryRx(text: CharSequence) {
        queryRxTextChangedListener?.invoke(text.toString())
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        focusChangeListener?.invoke(this, hasFocus)
    }

    // An empty query collapses the view, otherwise the query is cleared first
    private fun onCloseButtonClicked(view: View) {
        // Example: with "abc" typed, the first click clears the text and the second collapses the
        // bar; closeClickListener runs after both, once the state has changed.
        val isEmpty = query.isEmpty()
        if (isEmpty) {
            setExpanded(false)
        } else {
            setQuery("")
        }
        closeClickListener?.invoke()
    }
}
