package m2

import android.util.TypedValue
import com.norneno.domain.App

/** The price with the currency symbol. */
fun Double.formatPrice(): String = MoneyFormatter.formatPrice(this)
fun Int.formatPriceInt(): String = MoneyFormatter.formatIntPrice(this)

/** A number of bonuses, without a currency. */
fun Double.formatBonuses(): String = MoneyFormatter.formatAmount(this)

fun <T> Collection<T>?.isEmptyOrNull(): Boolean = isNullOrEmpty()

/** A text size in sp as pixels on this device. */
fun Float.toPixels(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, App.instance.resources.displayMetrics).toInt()
