/*
 * Checks how CostTextView turns amounts into text. A pattern with a %s slot wraps the formatted
 * number. A pattern that does not fit, such as %d, falls back to MoneyFormatter output.
 * setFullCost shows a price breakdown when the count is not one. Fallback expectations are
 * computed with MoneyFormatter itself.
 */
package com.norneno.presentation.base.view.costView

import com.norneno.data.dto.foods.CartSettings
import com.norneno.data.dto.history.CartOrderItem
import m2.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CostTextViewTest {
    private fun view() = CostTextView(RuntimeEnvironment.getApplication())

    @Test
    fun patternIsUsedWhenValidElseMoneyFormatterOutput() {
        val view = view()
        view.setStringPattern("from %s")
        // 100.456 rounded to 2 places gives 100.46, placed into the %s slot.
        view.setRoundedCost(100.456, 2)
        assertEquals("from 100.46", view.text.toString())
        view.setCost(150)
        // An integer cost fills the same pattern and shows no decimals.
        assertEquals("from 150", view.text.toString())

        val plain = view()
        plain.setRoundedCost(100.456, 2)
        assertEquals(MoneyFormatter.formatPrice(100.46), plain.text.toString())
        // The %d pattern is not used; the view shows the formatter's output instead.
        plain.setStringPattern("%d")
        plain.setRoundedCost(7.0, 2)
        assertEquals(MoneyFormatter.formatPrice(7.0), plain.text.toString())
        plain.setCost(150)
        assertEquals(MoneyFormatter.formatIntPrice(150), plain.text.toString())
    }

    @Test
    fun fullCostShowsBreakdownOnlyWhenCountIsNotOne() {
        val view = view()
        view.setFullCost(CartOrderItem(fullPrice = 240.0, count = 2, cost = 100.0, modifiersPrice = 20.0))
        // With count 2 the modifiers are added once: 2 * 100 + 20 = 240.
        assertEquals("2 * 100 + 20 = 240", view.text.toString())
        view.setFullCost(CartOrderItem(240.0, CartSettings(modifiersMultiplier = true), 2, 100.0, 20.0))
        // With modifiersMultiplier the modifiers count per unit, so the unit price becomes 100 +
        // 20 and the line reads 2 * 120 = 240.
        assertEquals("2 * 120 = 240", view.text.toString())
        view.setFullCost(CartOrderItem(fullPrice = 120.0, count = 1, cost = 100.0, modifiersPrice = 20.0))
        // With count 1 only the full price is shown.
        assertEquals("120", view.text.toString())
    }
}
