/*
 * Drives CounterView built from an attribute set that carries only an orientation, with animations
 * off and a listener that records "+" and "-". Clicks go through the plus and minus containers,
 * and the test sets count itself before each click. The tests cover the 99 ceiling for plus, alpha
 * dimming of disabled buttons, and the basket button that stands in for the horizontal counter
 * group.
 */
package com.norneno.presentation.base.view

import android.view.ContextThemeWrapper
import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CounterViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val calls = mutableListOf<String>()

    private fun counter(vertical: Boolean = false): CounterView {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.orientation, if (vertical) "vertical" else "horizontal").build()
        return CounterView(context, attrs).apply {
            // With animations off, text and alpha changes can be checked right after each call.
            enableAnimations = false
            listener = object : CounterView.CounterListener {
                override fun onIncrease() { calls += "+" }
                override fun onDecrease() { calls += "-" }
            }
        }
    }

    @Test
    fun plusStopsAt99AndMinusAlwaysReports() {
        val view = counter()
        view.count = 98
        // At 98 the plus click is reported. At 99 the next click is swallowed, so only one "+" is
        // recorded.
        view.plusViewContainer.performClick()
        view.count = 99
        view.plusViewContainer.performClick()
        view.count = 0
        // Minus is reported even at zero, and the shown text stays "0".
        view.minusViewContainer.performClick()
        assertEquals(listOf("+", "-"), calls)
        assertEquals("0", view.countView.text.toString())
    }

    @Test
    fun disabledMinusDimsCountTooButDisabledPlusOnlyItself() {
        val view = counter()
        // Disabling minus dims both minus and the count to 0.4. Disabling plus, below, dims only
        // plus and leaves the count at full alpha.
        view.setMinusEnabled(false)
        assertEquals(0.4f, view.minusViewContainer.alpha)
        assertEquals(0.4f, view.countView.alpha)
        view.setMinusEnabled(true)
        view.setPlusEnabled(false)
        assertEquals(0.4f, view.plusViewContainer.alpha)
        assertEquals(1f, view.countView.alpha)
    }

    @Test
    fun basketReplacesCounterOnlyWhenHorizontal() {
        val view = counter()
        val basket = view.requireViewById<View>(R.id.counterBasket)
        val group = view.requireViewById<View>(R.id.counterGroupHorizontalLinear)
        // Showing the basket makes the horizontal group INVISIBLE rather than GONE, so it keeps
        // its space. A basket click is reported as an increase.
        view.setBasketVisible(true)
        assertEquals(View.INVISIBLE, group.visibility)
        basket.performClick()
        assertEquals(listOf("+"), calls)
        view.setBasketVisible(false)
        assertEquals(View.VISIBLE, group.visibility)
        assertEquals(View.GONE, basket.visibility)

        val vertical = counter(vertical = true)
        // In vertical orientation the request has no effect: the basket stays GONE and the
        // vertical group stays visible.
        vertical.setBasketVisible(true)
        assertEquals(View.GONE, vertical.requireViewById<View>(R.id.counterBasket).visibility)
        assertEquals(View.VISIBLE, vertical.requireViewById<View>(R.id.counterGroupVertical).visibility)
    }
}
