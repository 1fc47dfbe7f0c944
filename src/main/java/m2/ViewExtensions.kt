package m2

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.NorneNo.KorkinoVashiSushi.R
import androidx.core.widget.TextViewCompat
import kotlin.math.roundToInt
import navigation.NavigationHost
import navigation.Router
import utils.ResourceUtils

/** View and context extensions; each delegates to ViewUtils/ThemeColors where those do the job. */

/** A lazy findViewById on this view. */
fun <T> View.bindView(@IdRes id: Int): Lazy<T> = ViewUtils.lazyView(this, id)
fun <T> View.viewBy(@IdRes id: Int): Lazy<T> = bindView(id)
fun <T> View.view(@IdRes id: Int): Lazy<T> = bindView(id)
fun <T> View.findViewLazy(@IdRes id: Int): Lazy<T> = bindView(id)
fun <T> View.findLazy(@IdRes id: Int): Lazy<T> = bindView(id)

/** VISIBLE or GONE. */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)
fun View.visible(visible: Boolean = true) = setVisible(visible)
fun View.show() = setVisible(true)
fun View.hide() = setVisible(false)
fun View.gone() = setVisible(false)

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun View.animateClick() = ViewUtils.animateClick(this)

/** The router of the activity this view is shown in. */
fun View.router(): Router = (context as NavigationHost).router
fun View.getNavigator(): Router = router()
fun View.getRouter(): Router = router()

fun View.visibleOrGone(visible: Boolean) = setVisible(visible)

/** VISIBLE; otherwise INVISIBLE when [keepSpace], else GONE. */
fun View.viewVisibility(visible: Boolean, keepSpace: Boolean = false) = when {
    visible -> ViewUtils.show(this)
    keepSpace -> ViewUtils.hideView(this)
    else -> ViewUtils.hide(this)
}

/**
 * Rounded to the nearest pixel: 1.5 dp at density 2.625 is 3.9375, so 4.
 */
fun Context.dpToPx(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).roundToInt()
fun Context.dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

fun Context.getAttrColor(@AttrRes attr: Int): Int = ThemeColors.getAttrColor(this, attr)
fun Context.attrColor(@AttrRes attr: Int): Int = getAttrColor(attr)
fun Context.getColorCompat(@ColorRes id: Int): Int = ThemeColors.getColor(this, id)
fun Context.requireColor(@ColorRes id: Int): Int = getColorCompat(id)
/**
 * Rounded first, then widened: 3 dp at density 2.625 gives 8f, where ThemeColors.dp gives 7.875.
 */
fun Context.dp(value: Int): Float = dpToPx(value).toFloat()

/** The theme's background colour. */
fun Context.mainBackgroundColor(): Int = getAttrColor(R.attr.colorBackground)

/**
 * Throws IllegalArgumentException when the drawable cannot be loaded.
 */
fun Context.requireCompatDrawable(@DrawableRes id: Int): Drawable = requireNotNull(ContextCompat.getDrawable(this, id))

/** Lets no more than [maxLength] characters in. */
fun TextView.setMaxLength(maxLength: Int) {
    // Replaces every input filter the view had before.
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = getAttrColor(attr)

/** The colour resource, resolved against this context's theme when [themed]. */
fun Context.getResColor(@ColorRes id: Int, themed: Boolean): Int =
    if (themed) ThemeColors.getColor(this, id) else ResourcesCompat.getColor(resources, id, null)

fun View.getResDimension(@DimenRes id: Int): Int = ThemeColors.getDimenPixels(context, id)

fun View.getResString(@StringRes id: Int): String = ResourceUtils.getString(id)

/** Applies a text appearance style (BaseTextView reads its text_view_variant from it). */
fun TextView.setCustomTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

/**
 * Side paddings of a rounded item: a selectable chip ([onlyForSelectState]) keeps [spacing] on
 * each side; a list or button item also clears its corner [radius].
 */
fun View.setPadding(radius: Float, spacing: Int, onlyForSelectState: Boolean) {
    // Top and bottom padding stay as they are. With radius 12.4 and spacing 8, a list item gets 20
    // on each side and a chip gets 8.
    val side = if (onlyForSelectState) spacing else spacing + radius.roundToInt()
    setPadding(side, paddingTop, side, paddingBottom)
}

/** Ignores taps on this view for [delayMillis], so a double tap does not act twice. */
fun View.setSafeOnClickListener(delayMillis: Long = 500L) {
    // Clicks stay blocked from this call for [delayMillis]; the re-enable is posted to the view.
    isClickable = false
    postDelayed({ isClickable = true }, delayMillis)
}

/**
 * Only VISIBLE counts; INVISIBLE and GONE both give false.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** "#RRGGBB" of this colour, for CSS. */
fun Int.toHexColor(): String = String.format("#%06X", this and 0xFFFFFF)
