/*
 * Tests SearchView's expand and collapse, its close button and its debounced query stream,
 * recording each callback into events. Collapsing clears the text, and every setExpanded call is
 * reported, even when it repeats. The close button clears text when there is some and otherwise
 * collapses. The Rx query timing runs on the computation scheduler, which one test swaps for a
 * TestScheduler. The After hook resets the plugins so the swap does not carry into other tests.
 */
package com.norneno.presentation.base.view

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SearchViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val events = mutableListOf<String>()

    private fun searchView() = SearchView(context).apply {
        onExpandedChanged = { events += "expanded $it" }
        onCloseClick = { events += "close" }
        onQueryTextChanged = { events += "text $it" }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun collapsingClearsTextAndEveryCallReportsExpansion() {
        val view = searchView()
        view.setExpanded(true)
        view.setQuery("roll")
        view.setExpanded(false)
        // A repeated collapse still clears the text and reports again, adding another "text " and
        // "expanded false".
        view.setExpanded(false)
        assertEquals(View.GONE, view.visibility)
        assertEquals("", view.query)
        // Expansion is reported before any text. On collapse the text is cleared and reported
        // before the expansion change.
        assertEquals(listOf("expanded true", "text roll", "text ", "expanded false", "text ", "expanded false"), events)
    }

    @Test
    fun closeClearsTextFirstThenCollapses() {
        val view = searchView()
        view.setExpanded(true)
        view.setQuery("roll")
        events.clear()
        val close = view.requireViewById<View>(R.id.search_close)
        // The first click with text present only clears it and reports close; the view stays
        // visible.
        close.performClick()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(listOf("text ", "close"), events)
        // A second click, now with empty text, collapses: the text is cleared again, the collapse
        // is reported, and then close is reported.
        close.performClick()
        assertEquals(View.GONE, view.visibility)
        assertEquals(listOf("text ", "close", "text ", "expanded false", "close"), events)
    }

    @Test
    fun debouncedQueryFiresFor700msStableNonEmptyText() {
        val scheduler = TestScheduler()
        // Every computation-scheduler lookup now returns the TestScheduler, so virtual time
        // controls the debounce.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        val view = searchView()
        val queries = mutableListOf<String>()
        val onMainThread = mutableListOf<Boolean>()
        view.onQueryRxTextChanged = { queries += it; onMainThread += Looper.myLooper() == Looper.getMainLooper() }
        view.setQuery("ro")
        // "ro" waits 300 ms and is then replaced by "roll", which restarts the 700 ms window.
        scheduler.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        view.setQuery("roll")
        // 699 ms after "roll" nothing has fired; the 700th millisecond, advanced below, completes
        // the window.
        scheduler.advanceTimeBy(699, TimeUnit.MILLISECONDS)
        assertEquals(emptyList<String>(), queries)
        // The delay runs out on another thread, as on the computation scheduler; the listener
        // hears the query on the main thread.
        thread { scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS) }.join()
        // Empty text is filtered out, so a further full second produces nothing.
        view.setQuery("")
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        // The emission is posted to the main looper, so it is drained before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("roll"), queries)
        assertEquals(listOf(true), onMainThread)
    }
}
