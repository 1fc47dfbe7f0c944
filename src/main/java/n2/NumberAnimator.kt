package n2

import android.animation.ValueAnimator
import com.norneno.presentation.base.view.costView.CostTextView
import cost.CostDisplay
import m2.MoneyFormatter
import q1.AppConfig

/** Counts shown numbers up or down to their new value. */
class NumberAnimator {
    companion object {
        /**
         * Every animation lasts 300 ms.
         */
        private const val DURATION = 300L

        /** Animates [target] from the cost it shows (its costTag) to [cost]; [onEnd] runs after the last frame. */
        fun animateCost(target: CostDisplay, cost: Double, onEnd: (() -> Unit)? = null) {
            val round = AppConfig.getRoundNumber()
            // Starts from the costTag number, or from 0 when the tag is missing or not a Number.
            animate((target.costTag as? Number)?.toDouble() ?: 0.0, cost, { target.setCost(it, round) }, onEnd)
        }

        fun animatePrice(view: CostTextView, price: Double) = animateCost(view, price)
        fun animateNumber(view: CostTextView, value: Double) = animateCost(view, value)

        /** Animates a plain number, without currency, from the one [view] shows to [value]. */
        fun setNumber(view: CostTextView, value: Double) =
            animate(view.text.toString().toDoubleOrNull() ?: 0.0, value, { view.text = MoneyFormatter.formatAmount(it) }, null)

        private fun animate(from: Double, to: Double, frame: (Double) -> Unit, onEnd: (() -> Unit)?) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = DURATION
                addUpdateListener {
                    // The last frame is pinned to [to] exactly, leaving no float drift. For 100 to
                    // 150, fraction 0.5 shows 125.
                    frame(if (it.animatedFraction >= 1f) to else from + (to - from) * it.animatedFraction)
                    // onEnd runs in the same frame that reached the full fraction.
                    if (it.animatedFraction >= 1f) onEnd?.invoke()
                }
                start()
            }
        }
    }
}
