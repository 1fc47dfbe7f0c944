package m2

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.DimenRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import com.norneno.domain.App
import kotlin.math.roundToInt
import utils.ResourceUtils

/** The string resource of this id. */
fun @receiver:StringRes Int.resourceString(): String = ResourceUtils.getString(this)

/** The string resource of this id formatted with [args]; [quantity] is the count it tells of. */
fun @receiver:StringRes Int.resourcePlural(quantity: Int, vararg args: Any): String = App.instance.getString(this, *args)

/** The plural of [id] for [quantity], formatted with [args]. */
fun View.getQuantityString(@PluralsRes id: Int, quantity: Int, vararg args: Any): String =
    resources.getQuantityString(id, quantity, *args)

/**
 * Whole pixels from getDimensionPixelSize: rounded, and a non-zero size gives at least 1 px.
 */
fun Context.getDimen(@DimenRes id: Int): Int = ThemeColors.getDimenPixels(this, id)

fun View.dimensionPx(@DimenRes id: Int): Int = getResDimension(id)

/**
 * Follows the user's font scale as well as density: 14 sp at density 2 and scale 1.3 is 36.4, so
 * 36 px.
 */
fun Context.spToPx(sp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics).roundToInt()

/** The display's rotation, 0 to 3 (Surface.ROTATION_0 to ROTATION_270). */
@Suppress("DEPRECATION")
fun Context.getScreenRotation(): Int = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
