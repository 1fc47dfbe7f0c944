package w2

import com.norneno.presentation.base.view.costView.CostTextView

/** Writes prices into cost views. */
object CostFormatter {
    /**
     * A member extension: it can be called only within CostFormatter's scope, for example inside
     * with(CostFormatter).
     */
    fun CostTextView.showCost(cost: Double) = setCost(cost)
}
