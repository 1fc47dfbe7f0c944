package m2

import android.view.View
import androidx.annotation.IdRes
import navigation.NavigationHost
import navigation.Router

/** A lazy findViewById on this view. */
fun <T> View.bindView(@IdRes id: Int): Lazy<T> = ViewUtils.lazyView(this, id)
fun <T> View.viewBy(@IdRes id: Int): Lazy<T> = bindView(id)
fun <T> View.view(@IdRes id: Int): Lazy<T> = bindView(id)
fun <T> View.findViewLazy(@IdRes id: Int): Lazy<T> = bindView(id)
fun <T> View.findLazy(@IdRes id: Int): Lazy<T> = bindView(id)

/** VISIBLE or GONE. */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/** The router of the activity this view is shown in. */
fun View.router(): Router = (context as NavigationHost).router
