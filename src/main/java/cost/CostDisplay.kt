package cost

import q1.AppConfig

/** A view that shows a cost; the default bodies remember the shown cost in [costTag]. */
interface CostDisplay {
    var costTag: Any?

    fun setRoundedCost(cost: Double, roundNumber: Int) {
        // The default body ignores roundNumber and stores the cost as given.
        costTag = cost
    }

    fun setCost(cost: Int) {
        costTag = cost.toDouble()
    }

    /** Shows [cost] rounded to [round] decimal places. */
    fun setCost(cost: Double, round: Int = AppConfig.getRoundNumber()) = setRoundedCost(cost, round)

    /** Shows a price in a cost view, rounded as the app rounds prices. */
    object TextPriceFormatter {
        fun setPrice(view: CostDisplay, price: Double) = view.setCost(price)
    }
}
