/*
 * Shows BottomDialog inside a minimal themed host activity and inspects its inflated root view.
 * Each test goes through show, which calls createAndShow and then drains the main looper so the
 * fragment's view exists. One test toggles a tagged button's enabled state and checks that the
 * content container's bottom margin leaves room for the button row. The other shows no buttons and
 * expects the button container gone and the content to get a different margin.
 */
package com.norneno.presentation.base.bottomDialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import builder.DialogButton
import com.NorneNo.KorkinoVashiSushi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomDialogTest {
    /**
     * The theme is set before super.onCreate so that views inflated later can resolve the app's
     * theme attributes.
     */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh activity
     * and fragment manager.
     */
    private val activity = Robolectric.buildActivity(Host::class.java).setup().get()

    private fun show(withButton: Boolean): BottomDialog {
        // The builder lambda adds one button tagged "pay"; passing null leaves the dialog with no
        // buttons at all.
        val dialog = BottomDialog.createAndShow(FrameLayout(activity), activity.supportFragmentManager, activity, false,
            if (withButton) { builder -> builder.add(DialogButton("Pay", "pay") {}) } else null)
        // Showing a dialog fragment is committed asynchronously, so the main looper is idled to
        // let that transaction run before requireView is called.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * The cast assumes the view's parent gives it MarginLayoutParams; any other parent would make
     * this throw.
     */
    private fun View.bottomMargin(id: Int) = (requireViewById<View>(id).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

    @Test
    fun buttonsAreDimmedWhenDisabledAndUnknownTagsIgnored() {
        val dialog = show(withButton = true)
        val root = dialog.requireView()
        val button = root.findViewWithTag<View>("pay")!!
        dialog.setButtonEnabled(false, "pay")
        assertEquals(0.4f, button.alpha)
        assertFalse(button.isEnabled)
        dialog.setButtonEnabled(true, "pay")
        // A tag that no button carries is ignored, so the button re-enabled just above stays at
        // full alpha.
        dialog.setButtonEnabled(false, "unknown")
        assertEquals(1f, button.alpha)
        // Buttons' height plus the button container's top (8dp) and bottom (16dp) margins.
        val res = activity.resources
        // Worked example: with a density of 2 and a button height of 48 px, the expected margin is
        // 48 + 24 * 2 = 96 px.
        val expected = res.getDimensionPixelSize(R.dimen.dialog_button_height) + (24 * res.displayMetrics.density).toInt()
        assertEquals(expected, root.bottomMargin(R.id.bottomDialogContentContainer))
    }

    @Test
    fun withoutButtonsTheContentGetsTheHugeSpacing() {
        val root = show(withButton = false).requireView()
        assertEquals(View.GONE, root.requireViewById<View>(R.id.bottomDialogButtonContainer).visibility)
        // With no button row, the content's bottom margin falls back to spacing_huge.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.spacing_huge), root.bottomMargin(R.id.bottomDialogContentContainer))
    }
}
