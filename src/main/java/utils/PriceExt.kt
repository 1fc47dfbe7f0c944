package utils

import m2.MoneyFormatter

/** The price rounded to the decimal places prices are shown with: 89.991 gives 89.99. */
fun Double.roundPrice(): Double = MoneyFormatter.format(this)
