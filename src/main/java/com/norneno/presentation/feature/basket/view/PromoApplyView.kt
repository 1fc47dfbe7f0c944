/*
 * Shows a clickable button that switches between a done label and a spinning progress bar, as the
 * ProgressView2 calls showProgress and showDone direct. Construction inflates the layout, tints
 * the spinner, gives the background a rounded outline and starts in the done state. The inProgress
 * flag set by those two calls decides whether a click reaches doneClicked, so taps while busy are
 * dropped.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.base.BaseTextView
import k6.DrawableTintUtils
import k6.DrawableTintUtils.TintMode
import k6.ShapeDrawableFactory
import utils.ResourceUtils
import m2.ThemeColors
import m2.ThemeColors.resolveColor
import m2.ViewUtils.findView
import m2.ViewUtils.gone
import m2.ViewUtils.invisible
import m2.ViewUtils.show
import views.ProgressView2

class PromoApplyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), ProgressView2 {

    private var inProgress: Boolean = false
    private val progressBarView by findView<ProgressBar>(R.id.progressBar)
    private val progressBackgroundView by findView<FrameLayout>(R.id.progressBackground)
    private val progressDoneView by findView<BaseTextView>(R.id.progressDone)
    var doneClicked: (() -> Unit)? = null

    init {
        // Inflating comes first because the views used below are looked up by id inside this
        // layout.
        inflate(context, R.layout.custom_progress, this)
        setOnClickListener(::handleClick)

        DrawableTintUtils.tint(
            progressBarView.indeterminateDrawable,
            resolveColor(context, R.attr.colorButtonText),
            TintMode.SRC_IN
        )
        // In the layout editor preview the radius is a fixed 12 dp from ThemeColors instead of the
        // app dimension resource.
        val radius = if (isInEditMode) {
            ThemeColors.dp(context, 12)
        } else {
            ResourceUtils.dimen(R.dimen.main_radius).toFloat()
        }
        val outline = ShapeDrawableFactory.roundedRect(
            ThemeColors.background(context), resolveColor(context, R.attr.colorBackgroundSelected), radius
        )
        progressBackgroundView.background = outline

        showDone()
    }

    private fun handleClick(v: View) {
        if (inProgress) return
        doneClicked?.invoke()
    }

    override fun showProgress() {
        inProgress = true
        // Invisible rather than gone keeps the label's space, so the view keeps its size while the
        // spinner shows.
        invisible(progressDoneView)
        show(progressBarView)
    }

    override fun showDone() {
        inProgress = false
        show(progressDoneView)
        gone(progressBarView)
    }
}
