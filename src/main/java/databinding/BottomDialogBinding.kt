package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.NorneNo.KorkinoVashiSushi.R

/** View binding of res/layout/bottom_dialog.xml, written by hand. */
class BottomDialogBinding private constructor(val root: View) {
    val bottomDialogContainer: ViewGroup = root.findViewById(R.id.bottomDialogContainer)
    val ivArrowDown: ImageView = root.findViewById(R.id.ivArrowDown)
    val bottomDialogContentContainer: ViewGroup = root.findViewById(R.id.bottomDialogContentContainer)
    val bottomDialogButtonContainer: ViewGroup = root.findViewById(R.id.bottomDialogButtonContainer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BottomDialogBinding(inflater.inflate(R.layout.bottom_dialog, parent, attachToParent))
    }
}
