/*
 * Tests TextInputView in the modes chosen by applyInputType. EDIT trims its value. SPINNER accepts
 * only values from its item list and reports picks through ItemSelectionListener. CHECKBOX gives
 * its state as the string "true" or "false". The tests also cover title decorations for required
 * fields and character limits. They check that switching out of EDIT stops the value listener, and
 * that the IME next action moves focus to the following field after setNextFocusNavigation.
 */
package com.norneno.presentation.base.view.inputView

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.KorkinoVashiSushi.R
import input.InputViewType
import input.ItemSelectionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextInputViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    private fun input(type: InputViewType) = TextInputView(context).apply { applyInputType(type) }

    private fun TextInputView.title() = findViewById<TextView>(R.id.text_input_title).text.toString()

    @Test
    fun valuesAreTrimmedClearedOrTakenOnlyFromTheList() {
        val edit = input(InputViewType.EDIT)
        // Surrounding spaces are trimmed away from the stored value.
        edit.setValue("  Anna  ")
        assertEquals("Anna", edit.getTextValue())
        edit.setValue("")
        assertEquals("", edit.getTextValue())

        val picked = mutableListOf<String>()
        val spinner = input(InputViewType.SPINNER)
        spinner.setItems(listOf("Cash", "Card"), object : ItemSelectionListener {
            override fun onItemSelected(name: String, position: Int) { picked += "$name@$position" }
        }, selectFirstItem = true)
        // A name missing from the list and an out-of-range position are both ignored and produce
        // no report.
        spinner.setValue("Bitcoin")
        spinner.selectItem(5, true)
        // A listed name is selected and reported with its index, here 1.
        spinner.setValue("Card")
        assertEquals(listOf("Cash@0", "Card@1"), picked)
        assertEquals("Card", spinner.getTextValue())

        val checkbox = input(InputViewType.CHECKBOX)
        checkbox.setCheckbox(true)
        assertEquals("true", checkbox.getTextValue())
        assertTrue(checkbox.getBooleanValue())
    }

    @Test
    fun leavingEditStopsReportingTypedText() {
        val view = input(InputViewType.EDIT)
        val values = mutableListOf<String>()
        view.valueListener = { values += it }
        view.editView.setText("Bob")
        // Switching to TEXT stops watching the edit field. Later typing is neither reported nor
        // stored, so the value stays as it was before the switch.
        view.applyInputType(InputViewType.TEXT)
        view.editView.setText("Eve")
        assertEquals(listOf("Bob"), values)
        assertEquals("Bob", view.getTextValue())
    }

    @Test
    fun titleMarksRequiredOnceAndCountsCharactersLeft() {
        val view = input(InputViewType.EDIT)
        view.setTitleHint("Name")
        view.setRequired(true)
        // Setting required twice still appends " *" only once.
        view.setRequired(true)
        assertEquals("Name *", view.title())
        view.setRequired(false)
        // A limit of 0 shows no counter. With required cleared, the title is the plain hint.
        view.setMaxCount(0, true)
        view.setValue("abc")
        assertEquals("Name", view.title())

        // Worked example: the limit is 10 and 14 characters are set, so the value is cut to 10 and
        // the title shows 10 - 10 = 0 characters left.
        view.setMaxCount(10, true)
        view.setValue("abcdefghijklmn")
        assertEquals("abcdefghij", view.getTextValue())
        assertEquals("Name - 0", view.title())
    }

    @Test
    fun theNextActionMovesFocusToTheFollowingField() {
        val form = LinearLayout(context)
        val fields = List(3) { input(InputViewType.EDIT).also(form::addView) }
        // Attaching the form to an activity window lets the fields take focus.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(form)
        // Each field searches the form for the field that follows it.
        fields.forEach { it.setNextFocusNavigation(form) }
        // Only the second field ends up focused after the first field's next action.
        fields[0].editView.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(listOf(false, true, false), fields.map { it.editView.isFocused })
    }
}
