package m2

import q1.AppConfig
import java.math.BigDecimal
import java.math.RoundingMode

/** Rounds and formats prices. */
object MoneyFormatter {
    /** The price rounded to the configured number of decimal places. */
    fun format(value: Double): Double = roundCost(value, AppConfig.getRoundNumber())

    /** A price that rounds to nothing costs nothing. */
    fun isFree(value: Double): Boolean = format(value) <= 0.0

    /**
     * Half-up at [roundNumber] places; a negative count is taken as 0. valueOf goes through the
     * double's shortest text, so 2.675 at 2 places gives 2.68.
     */
    fun roundCost(cost: Double, roundNumber: Int): Double =
        BigDecimal.valueOf(cost).setScale(roundNumber.coerceAtLeast(0), RoundingMode.HALF_UP).toDouble()

    /** The amount alone, without trailing zeros: 120.50 gives "120.5". */
    fun formatAmount(value: Double): String = amount(value, AppConfig.getRoundNumber(), true)

    /** The amount with the currency symbol. */
    fun formatPrice(price: Double, roundNumber: Int = AppConfig.getRoundNumber(), stripTrailingZeros: Boolean = true): String =
        withCurrency(amount(price, roundNumber, stripTrailingZeros))

    fun formatCost(cost: Double, round: Int = AppConfig.getRoundNumber(), stripTrailingZeros: Boolean = true) =
        formatPrice(cost, round, stripTrailingZeros)

    fun formatIntPrice(value: Int): String = withCurrency(value.toString())
    fun formatWholeCost(cost: Int) = formatIntPrice(cost)

    private fun amount(value: Double, roundNumber: Int, stripTrailingZeros: Boolean): String {
        // toPlainString keeps stripped amounts out of exponent form: 1200 stripped is 1.2E+3,
        // printed as "1200".
        val rounded = BigDecimal.valueOf(value).setScale(roundNumber.coerceAtLeast(0), RoundingMode.HALF_UP)
        return (if (stripTrailingZeros) rounded.stripTrailingZeros() else rounded).toPlainString()
    }

    /**
     * An empty symbol is dropped, so there is no trailing space: "120.5" alone, or "120.5" and the
     * symbol joined by one space.
     */
    private fun withCurrency(amount: String): String =
        listOf(amount, AppConfig.currencySymbol()).filter { it.isNotEmpty() }.joinToString(" ")
}
