/*
 * Tests TitleListView, which builds one row holder, with an inputView and a textView, for each
 * InputFieldKey and keeps the holders in views, keyed by field. The listeners and creators are set
 * before setTitleAndItems, because the rows are built from them. Edit text goes to listener,
 * checkbox changes go to checkListener, and spinner items and picks come from the two creators.
 * The CUTLERY checkbox also stores its state under "spreading" in app_preferences. A second
 * setTitleAndItems with keys of the same model names reuses the existing holders. Another test
 * covers hiding items and inserting views counted from the last row.
 */
package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.COMMENT
import com.norneno.data.dto.textdata.TextDataModelName.CUTLERY
import com.norneno.data.dto.textdata.TextDataModelName.DISCOUNT
import com.norneno.data.dto.textdata.TextDataModelName.SENDER_NAME
import input.InputViewType
import input.ItemSelectionListener
import inputfields.InputFieldKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TitleListViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Being a data class, copy(hint = ...) gives a key that differs only in its hint, which the
     * reuse check depends on. Returning true from selectSpinnerFirstItem is what produces the
     * "picked Cash" report.
     */
    private data class Field(
        override val modelName: TextDataModelName,
        override val inputViewType: InputViewType,
        override val hint: String = "Hint",
    ) : InputFieldKey {
        override fun selectSpinnerFirstItem() = true
    }

    /**
     * Finds the row by modelName rather than by key equality, so it still works after the keys are
     * replaced.
     */
    private fun TitleListView.row(name: TextDataModelName) = views.entries.first { it.key.modelName == name }.value

    @Test
    fun rowsReportByTypeAndAreReusedByName() {
        val list = TitleListView(context)
        val reports = mutableListOf<String>()
        list.listener = { name, value -> reports += "$name=$value" }
        list.checkListener = { name, value -> reports += "$name:$value" }
        list.spinnerItemsCreator = { listOf("Cash", "Card") }
        list.spinnerListenerCreator = {
            object : ItemSelectionListener {
                override fun onItemSelected(name: String, position: Int) { reports += "picked $name" }
            }
        }
        val fields = listOf(Field(SENDER_NAME, InputViewType.EDIT), Field(DISCOUNT, InputViewType.SPINNER), Field(CUTLERY, InputViewType.CHECKBOX))
        list.setTitleAndItems(null, fields)
        // Drains work posted while the rows were built before any reports are checked.
        ShadowLooper.idleMainLooper()

        // A null title hides the title text.
        assertEquals(View.GONE, list.findViewById<View>(R.id.title_list_text).visibility)
        list.row(SENDER_NAME).inputView.editView.setText("Ann")
        val prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        list.row(CUTLERY).inputView.setCheckbox(true)
        // Checking the CUTLERY row writes true to "spreading" in app_preferences.
        assertTrue(prefs.getBoolean("spreading", false))
        // Unchecking is reported and saved too.
        list.row(CUTLERY).inputView.setCheckbox(false)
        // The spinner's pick comes first because it happens while the rows are built, followed by
        // the edit and the two checkbox changes.
        assertEquals(listOf("picked Cash", "SENDER_NAME=Ann", "CUTLERY:true", "CUTLERY:false"), reports)
        assertFalse(prefs.getBoolean("spreading", true))
        // isValueTrue reads the row's current checkbox state, now unchecked.
        assertFalse(list.isValueTrue(CUTLERY))

        val holder = list.row(SENDER_NAME)
        val renamed = fields.map { it.copy(hint = "New") }
        list.setTitleAndItems("Contacts", renamed)
        // The old holder is kept but now sits under the new key, and the row count stays 3 instead
        // of growing.
        assertSame(holder, list.views[renamed[0]])
        assertEquals(3, list.findViewById<ViewGroup>(R.id.title_list_items).childCount)
    }

    @Test
    fun hidingAndInsertingCountFromTheLastRow() {
        val list = TitleListView(context)
        // With no rows yet, hiding the items only hides the divider.
        list.setItemsHidden(true)
        assertEquals(View.GONE, list.findViewById<View>(R.id.title_list_divider).visibility)
        list.setTitleAndItems("Order", listOf(Field(SENDER_NAME, InputViewType.EDIT), Field(COMMENT, InputViewType.TEXT)))
        list.setItemsHidden(true)
        // In this list, hiding keeps the EDIT row's text visible and hides the TEXT row's text.
        assertEquals(View.VISIBLE, list.row(SENDER_NAME).textView.visibility)
        assertEquals(View.GONE, list.row(COMMENT).textView.visibility)

        val items = list.findViewById<ViewGroup>(R.id.title_list_items)
        val extra = View(context)
        // Worked example: with two rows, an offset of 1 from the end puts the view at index 2 - 1
        // = 1, before the last row. An offset of 9 is beyond the row count and is ignored, so
        // there are 3 children.
        list.insertViewFromEnd(extra, 1)
        list.insertViewFromEnd(View(context), 9)
        assertEquals(1, items.indexOfChild(extra))
        assertEquals(3, items.childCount)
    }
}
