/*
 * Price text view that formats amounts through MoneyFormatter, optionally wrapped in a format
 * pattern supplied by the caller. When the pattern is unset or fails to format, each path falls
 * back to a plain MoneyFormatter price. setFullCost builds a "count * price = total" breakdown for
 * cart lines.
 */
package com.norneno.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.presentation.base.view.base.BaseTextView
import q1.AppConfig
import cost.CostDisplay
import m2.MoneyFormatter

/**
 * Кастомная вьюха для вывода цен.
 **/

class CostTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) :
    BaseTextView(context, attrs, defStyleAttr), CostDisplay {

    /**
     * Used with String.format and given a single string argument, the already formatted amount.
     */
    private var stringPattern: String? = null
    var currentCartItemCost = 0.0
    var currentCartItemCount = 0
    var currentCartFullCost = 0.0
    var stripTrailingZeros = true

    override var costTag: Any?
        get() = tag
        set(value) {
            tag = value
        }

    fun setStringPattern(pattern: String) {
        stringPattern = pattern
    }

    /**
     * A null pattern makes the !! throw, and the catch turns that into the fallback; a pattern
     * that does not fit the argument is handled the same way.
     */
    private fun formatCost(cost: Double): String {
        return try {
            String.format(stringPattern!!, MoneyFormatter.formatAmount(cost))
        } catch (e: Exception) {
            MoneyFormatter.formatPrice(cost, stripTrailingZeros = stripTrailingZeros)
        }
    }

    private fun formatCostWithCount(cost: Int, count: Int = 0): String {
        return try {
            String.format(stringPattern!!, cost.toString())
        } catch (exception: Exception) {
            // In the fallback a nonzero count multiplies the cost, for example cost 150 and count
            // 2 give formatIntPrice(300). setCost passes no count, so it shows the cost unchanged.
            MoneyFormatter.formatIntPrice(if (count == 0) cost else cost * count)
        }
    }

    override fun setRoundedCost(cost: Double, roundNumber: Int) {
        super.setRoundedCost(cost, roundNumber)
        val roundedCost = MoneyFormatter.roundCost(cost, roundNumber)
        this.text = formatCost(roundedCost)
    }

    fun setCartItemCosts(cost: Double, count: Int, fullCost: Double, roundNumber: Int = AppConfig.getRoundNumber()) {
        this.currentCartItemCost = cost
        this.currentCartItemCount = count
        this.currentCartFullCost = fullCost
        // Only the full cost is displayed; the unit cost and count are just stored in the public
        // fields.
        this.text = MoneyFormatter.formatPrice(fullCost, roundNumber)
    }

    override fun setCost(cost: Int) {
        super.setCost(cost)
        this.text = formatCostWithCount(cost)
    }

    fun setFullCost(orderItem: CartOrderItem) {
        var text = formatCost(orderItem.fullPrice)

        // Example: count 3, cost 100, modifiersPrice 20 and total 360 give "3 * 120 = 360" when
        // modifiers are multiplied and "3 * 100 + 20 = 360" otherwise, with each amount formatted;
        // a count of 1 shows only the total.
        val modifiersMultiplier = orderItem.settings?.modifiersMultiplier == true
        when {
            modifiersMultiplier -> {
                if (orderItem.count != 1) {
                    text = ("${orderItem.count} * " + MoneyFormatter.formatAmount(orderItem.cost + orderItem.modifiersPrice) + " = " + text)
                }
            }
            orderItem.count != 1 -> {
                text =
                    ("${orderItem.count} * " + MoneyFormatter.formatAmount(orderItem.cost) + " + " + MoneyFormatter.formatAmount(orderItem.modifiersPrice) + " = " + text)
            }
        }
        this.text = text
    }
}
