/*
 * Inflates the bottom dialog layout, then the constructor looks up the arrow and the three
 * containers once, so callers reach them as fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.NorneNo.KorkinoVashiSushi.R

/** View binding of res/layout/bottom_dialog.xml, written by hand. */
class BottomDialogBinding private constructor(val root: View) {
    /**
     * requireViewById throws when the layout lacks the id, so a missing view fails at inflate, not
     * at first use.
     */
    val bottomDialogContainer: ViewGroup = ViewCompat.requireViewById(root, R.id.bottomDialogContainer)
    val ivArrowDown: ImageView = ViewCompat.requireViewById(root, R.id.ivArrowDown)
    val bottomDialogContentContainer: ViewGroup = ViewCompat.requireViewById(root, R.id.bottomDialogContentContainer)
    val bottomDialogButtonContainer: ViewGroup = ViewCompat.requireViewById(root, R.id.bottomDialogButtonContainer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BottomDialogBinding(inflater.inflate(R.layout.bottom_dialog, parent, attachToParent))
    }
}
