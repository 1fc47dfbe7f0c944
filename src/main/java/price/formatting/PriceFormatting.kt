package price.formatting

import com.norneno.presentation.base.view.costView.CostTextView
import w2.CostFormatter

/** Writes [price] formatted into this cost view (as CostFormatter.showCost). */
fun CostTextView.setPrice(price: Double) = CostFormatter.run { showCost(price) }
