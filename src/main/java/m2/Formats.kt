package m2

/** The price with the currency symbol. */
fun Double.formatPrice(): String = MoneyFormatter.formatPrice(this)
fun Int.formatPriceInt(): String = MoneyFormatter.formatIntPrice(this)

/** A number of bonuses, without a currency. */
fun Double.formatBonuses(): String = MoneyFormatter.formatAmount(this)

/**
 * Null counts as empty, so a missing collection gives true.
 */
fun <T> Collection<T>?.isEmptyOrNull(): Boolean = isNullOrEmpty()

