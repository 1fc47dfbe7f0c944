/*
 * Robolectric tests of the food classes' pricing and selection rules: a parameter's price after
 * its shown percent offers and modifiers, totals for several items, per-parameter counts in Food,
 * choosing a parameter, Modifier equality and description, Macros' non-zero check, and Label's
 * colour parsing. The helpers build parameters with offers and attach one modifier in a single
 * category.
 */
package com.norneno.data.dto.foods

import android.graphics.Color
import com.norneno.data.dto.cart.CartSpecialOffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodRulesTest {
    private fun offer(percent: Double, shown: Boolean = true) = CartSpecialOffer(shown, percent)

    private fun param(id: Int, cost: Double, vararg offers: CartSpecialOffer) = FoodParameter().apply {
        parameterId = id
        this.cost = cost
        specialOffers = offers.toMutableList()
    }

    private fun modifier(cost: Double, count: Int) = Modifier(1, "Cheese", cost).apply { setFoodCount(count) }

    private fun FoodParameter.withModifier(modifier: Modifier) =
        apply { categoryModifiers = listOf(CategoryModifiers(listOf(modifier))) }

    @Test
    fun calculatedPriceTakesShownPercentOffersOffBaseCostFlooredAtZero() {
        // Shown offers add up: 10 % + 5 % of 200 is 30, giving 170; the hidden 50 % is skipped.
        assertEquals(170.0, param(1, 200.0, offer(10.0), offer(5.0), offer(50.0, false)).getCalculatedPrice(), 1e-9)
        // The modifier (20 less 15 %, twice) is added; the item discount stays 15 % of 200.
        val withModifier = param(1, 200.0, offer(10.0), offer(5.0)).withModifier(modifier(20.0, 2))
        // 170 plus two modifiers at 20 less 15 % (17 each) gives 204.
        assertEquals(204.0, withModifier.getCalculatedPrice(), 1e-9)
        assertEquals(170.0, withModifier.getCalculatedPrice(withModifiers = false), 1e-9)
        // useOriginalPrice drops every offer: 200 plus 2 × 20.
        assertEquals(240.0, withModifier.getCalculatedPrice(useOriginalPrice = true), 1e-9)
        // 60 % + 50 % is more than the whole cost, so the price stops at zero rather than going
        // negative.
        assertEquals(0.0, param(1, 100.0, offer(60.0), offer(50.0)).getCalculatedPrice(), 0.0)
    }

    @Test
    fun fullPriceCountsModifiersPerItemOnlyWithMultiplier() {
        val plain = param(1, 100.0).withModifier(modifier(10.0, 1))
        // Without the multiplier the modifier is added once to the total: 3 × 100 + 10.
        assertEquals(310.0, plain.getCalculatedPriceFull(3, modifiersMultiplier = false), 1e-9)
        // With it each item carries the modifier: 3 × (100 + 10).
        assertEquals(330.0, plain.getCalculatedPriceFull(3, modifiersMultiplier = true), 1e-9)
        assertEquals(300.0, plain.getCalculatedPriceFull(3, withModifiers = false, modifiersMultiplier = true), 1e-9)
        // 99.99 less 10 % is 89.991, rounded to 89.99 before the count.
        val offered = param(1, 99.99, offer(10.0))
        assertEquals(179.98, offered.getCalculatedPriceFull(2, modifiersMultiplier = true), 1e-9)
        // Without offers the unit price is 99.99, so two give 199.98.
        assertEquals(199.98, offered.getCalculatedPriceFull(2, useOriginalPrice = true, modifiersMultiplier = true), 1e-9)
    }

    @Test
    fun parameterCountsArePerParameterAndNeverNegative() {
        val food = Food(parameters = mutableListOf(param(1, 100.0), param(2, 150.0).withModifier(modifier(5.0, 2))))
        // Counts belong to the chosen parameter, which starts at position 0.
        food.incParameterCount()
        food.incParameterCount()
        assertEquals(2, food.parameterCount)
        food.chosenParameterPosition = 1
        assertEquals(0, food.parameterCount)
        // Decrementing at zero leaves zero.
        food.decParameterCount()
        assertEquals(0, food.parameterCount)
        assertTrue(food.isChosenParameterWithModifiers())
        food.chosenParameterPosition = 0
        assertEquals(2, food.parameterCount)
        assertFalse(food.isChosenParameterWithModifiers())
    }

    @Test
    fun chosenParameterClampsPositionAndIgnoresUnknownValues() {
        val food = Food(parameters = mutableListOf(param(1, 100.0), param(2, 150.0)))
        // A position past the end clamps to the last index, and a negative one clamps to 0.
        food.chosenParameterPosition = 5
        assertEquals(2, food.chosenParameter.parameterId)
        assertEquals(1, food.chosenParameterPosition)
        food.chosenParameterPosition = -3
        assertEquals(1, food.chosenParameter.parameterId)
        // A parameter not in the list resets the position to 0; one matching parameter 2 selects
        // index 1.
        food.chosenParameter = param(3, 1.0)
        assertEquals(0, food.chosenParameterPosition)
        food.chosenParameter = param(2, 150.0)
        assertEquals(1, food.chosenParameterPosition)
    }

    @Test
    fun modifierEqualityCountsTheCountAndDescriptionShowsItAboveOne() {
        // equals includes the count, while sameWithModifier ignores it.
        assertNotEquals(modifier(20.0, 1), modifier(20.0, 2))
        assertTrue(modifier(20.0, 1).sameWithModifier(modifier(20.0, 2)))
        assertEquals(modifier(20.0, 2), modifier(20.0, 2))
        assertEquals(modifier(20.0, 2).hashCode(), modifier(20.0, 2).hashCode())
        // The prefix is the number passed in; the count is appended as " * n" only above one.
        assertEquals("2. Cheese", modifier(20.0, 1).modifierDescription(2))
        assertEquals("2. Cheese * 3", modifier(20.0, 3).modifierDescription(2))
    }

    @Test
    fun modifierPriceSumsShownOffersOnItsCostClampedAtZero() {
        val cheese = Modifier(1, "Cheese", 200.0)
        // Here the offers apply to the modifier's own cost of 200, not the parameter's 9: 25 % off
        // leaves 150.
        assertEquals(150.0, cheese.getCalculatedPrice(param(1, 9.0, offer(10.0), offer(15.0), offer(50.0, false))), 1e-9)
        assertEquals(0.0, cheese.getCalculatedPrice(param(1, 9.0, offer(60.0), offer(50.0))), 0.0)
        assertEquals(200.0, cheese.getCalculatedPrice(param(1, 9.0, offer(10.0)), useOriginalPrice = true), 0.0)
    }

    @Test
    fun ifMacrosWantsANonZeroValueAndThrowsOnText() {
        assertFalse(Macros().setParams().ifMacros())
        // Zero in either form and blank text all count as no macros.
        assertFalse(Macros().setParams(proteins = "0", fats = "0.0", carbohydrates = "").ifMacros())
        assertTrue(Macros().setParams(calories = "12.5").ifMacros())
        // Text that is not a number is parsed and throws rather than counting as zero.
        assertThrows(NumberFormatException::class.java) { Macros().setParams(fats = "much").ifMacros() }
    }

    @Test
    fun labelTextColourFallsBackToWhiteButBackgroundThrows() {
        // The third argument is the text colour and the fourth the background, as hex digits
        // without '#'.
        assertEquals(Color.GREEN, Label(1, "Hot", "00FF00", "FF0000").getTextColorInt())
        assertEquals(Color.RED, Label(1, "Hot", "00FF00", "FF0000").getBgColorInt())
        // An unreadable text colour falls back to white, while an unreadable background colour
        // throws.
        assertEquals(Color.WHITE, Label(1, "Hot", "green", "FF0000").getTextColorInt())
        assertThrows(IllegalArgumentException::class.java) { Label(1, "Hot", "00FF00", "red").getBgColorInt() }
    }
}
