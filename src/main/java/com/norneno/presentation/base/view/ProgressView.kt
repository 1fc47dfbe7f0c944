/*
 * Serves two loading interfaces, progress.ProgressView and ProgressView2, so presenters written
 * against either can drive the same widget. Both pairs of calls map to show() and hide(), which
 * only switch visibility. The indeterminate bar is added once in init, centred and tinted from the
 * theme.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import m2.ThemeColors
import views.ProgressView2

/** A centred spinner over its area; showing it makes the whole view visible. */
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), progress.ProgressView, ProgressView2 {

    init {
        addView(ProgressBar(context).apply {
            isIndeterminate = true
            indeterminateTintList = ColorStateList.valueOf(ThemeColors.tintColor(context))
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        visibility = GONE
    }

    override fun showProgress() = show()

    override fun hideProgress() = hide()

    override fun showLoading() = show()

    override fun hideLoading() = hide()
}
