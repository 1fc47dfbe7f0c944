/*
 * Checks how ParameterView lays out columns of food parameters against its measured width. showAt
 * measures and lays the view out at a given width, then calls setParameters. The children are
 * rebuilt only when the width is nonzero and differs from the width already in use. Child 0 is not
 * a column, so child counts are 1 plus the column count. Columns are capped at four in portrait
 * and five in landscape. When the last argument is true, the last slot becomes an options button.
 */
package com.norneno.presentation.base.view

import android.view.ContextThemeWrapper
import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.FoodParameter
import g5.ScreenMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ParameterViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    /**
     * Two parameters with ids 1 and 2, each described by its own id.
     */
    private val parameters = listOf(1, 2).map { FoodParameter().apply { parameterId = it; description = "$it" } }

    /** Lays the view out [width] px wide, then hands it the parameters (which re-runs updateLayout). */
    private fun ParameterView.showAt(width: Int) {
        // A height spec of 0 means UNSPECIFIED with size 0; only the exact width matters here.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, width, 100)
        setParameters(parameters, parameters[0], false)
    }

    @Test
    fun layoutIsSkippedForNoWidthOrTheSameWidth() {
        val view = ParameterView(context)
        val firstItem = view.getChildAt(1)
        // Before any layout the width is zero, so setParameters leaves the children as they were
        // built.
        view.setParameters(parameters, parameters[0], false)
        assertSame(firstItem, view.getChildAt(1))
        // This width is the screen width minus two normal spacings, which the test expects to
        // match the width the view already assumed, so no rebuild happens.
        view.showAt(ScreenMetrics.getScreenWidth() - 2 * context.resources.getDimensionPixelOffset(R.dimen.spacing_normal))
        assertSame(firstItem, view.getChildAt(1))
        // A new width forces a rebuild, which replaces child 1.
        view.showAt(2000)
        assertNotSame(firstItem, view.getChildAt(1))
    }

    @Test
    fun portraitShowsAtMostFourColumns() {
        val view = ParameterView(context)
        view.showAt(5000)
        // Even with only two parameters, a wide view yields the full cap of four columns.
        assertEquals(1 + 4, view.childCount)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeShowsAtMostFiveColumns() {
        val view = ParameterView(context)
        view.showAt(5000)
        assertEquals(1 + 5, view.childCount)
    }

    @Test
    fun theLastColumnSelectsItsParameterOnceTheOptionsButtonIsGone() {
        val view = ParameterView(context)
        val four = listOf(1, 2, 3, 4).map { FoodParameter().apply { parameterId = it; description = "$it" } }
        val events = mutableListOf<String>()
        view.listener = { events += "chose ${it.parameterId}" }
        view.modifierListener = { events += "options" }
        view.showAt(5000)
        // Passing true turns the last slot into the options button, and passing false turns it
        // back into the fourth parameter's column.
        view.setParameters(four, four[0], true)
        view.setParameters(four, four[0], false)
        // Index 4 is the fourth column because index 0 is the non-column child. The click reports
        // "chose 4" and not "options".
        view.getChildAt(4).performClick()
        assertEquals(listOf("chose 4"), events)
    }
}
