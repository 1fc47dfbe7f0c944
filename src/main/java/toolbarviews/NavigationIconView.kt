package toolbarviews

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt

/** The view in FSToolbar's navigation slot. */
abstract class NavigationIconView(context: Context) : View(context) {
    abstract fun setColor(@ColorInt color: Int)
}
