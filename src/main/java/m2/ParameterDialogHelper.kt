/*
 * Shows a single-choice list of any item type, labelled by a function the caller gives, and hands
 * back the tapped item; show and showSelectionDialog open the same dialog.
 */
package m2

import android.view.View
import androidx.appcompat.app.AlertDialog

/** Lets the user pick one of a food's parameters from a list. */
object ParameterDialogHelper {
    fun <T> showParameterDialog(anchor: View, items: List<T>, selected: T?, title: (T) -> String, onSelected: (T) -> Unit) {
        // indexOf gives -1 for a null or absent selection, which leaves no entry checked.
        AlertDialog.Builder(anchor.context)
            .setSingleChoiceItems(items.map(title).toTypedArray(), items.indexOf(selected)) { dialog, which ->
                dialog.dismiss()
                // The dialog closes before onSelected runs; which is the tapped entry's index in
                // items.
                onSelected(items[which])
            }
            .show()
    }

    fun <T> show(anchor: View, items: List<T>, selectedParameter: T?, labelProvider: (T) -> String, onParameterSelected: (T) -> Unit) =
        showParameterDialog(anchor, items, selectedParameter, labelProvider, onParameterSelected)

    fun showSelectionDialog(anchor: View, items: List<String>, selected: String, itemSelectionListener: (String) -> Unit) =
        showParameterDialog(anchor, items, selected, { it }, itemSelectionListener)
}
