/*
 * Thin view, layout and resource helpers that screens call as extensions or top-level functions;
 * most forward to m2's ViewUtils, ThemeColors and resource functions or to ResourceUtils. None of
 * them keeps state, and the lookups without a Context (stringResource, formatTitle) read through
 * ResourceUtils and so need the running application. spanCount gives 2 columns at 720 dp and still
 * 1 below 360 dp because of maxOf.
 */
package utils

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.google.android.material.appbar.AppBarLayout
import m2.ThemeColors
import m2.ViewUtils
import m2.resourcePlural
import m2.setVisible

/** The number of grid columns: one per 360 dp of screen width. */
fun spanCount(context: Context): Int = maxOf(1, context.resources.configuration.screenWidthDp / 360)

/**
 * Null when the bar has no CoordinatorLayout layout params or its behavior is not an
 * AppBarLayout.Behavior, so callers must handle a bar outside a CoordinatorLayout.
 */
fun AppBarLayout.appBarBehavior(): AppBarLayout.Behavior? =
    (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior

fun RecyclerView.Adapter<*>.isEmpty(): Boolean = itemCount == 0

fun Collection<*>.hasItems(): Boolean = isNotEmpty()

/** VISIBLE or GONE. */
fun View.showIf(show: Boolean) = setVisible(show)
/**
 * Same as showIf, but with no argument it shows the view.
 */
fun View.visible(visible: Boolean = true) = setVisible(visible)
fun View.gone() = setVisible(false)

fun <T> View.bindView(@IdRes id: Int): Lazy<T> = ViewUtils.lazyView(this, id)

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun dimenPx(context: Context, @DimenRes id: Int): Int = ThemeColors.getDimenPixels(context, id)

fun themeColor(context: Context, @AttrRes attr: Int): Int = ThemeColors.themeColor(context, attr)

fun stringResource(@StringRes id: Int): String = ResourceUtils.getString(id)

fun quantityString(@StringRes id: Int, quantity: Int, vararg args: Any): String = id.resourcePlural(quantity, *args)

/** The title as given, or the app's name when there is none. */
fun formatTitle(title: String?): String = title?.trim().takeUnless { it.isNullOrEmpty() } ?: ResourceUtils.getString(R.string.app_name)

/** Rounded to the decimal places prices are shown with. */
fun Double.roundTo(): Double = roundPrice()
