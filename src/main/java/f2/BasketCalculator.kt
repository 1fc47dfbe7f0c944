package f2

import basket.Basket
import delivery.DeliveryInfo
import q1.AppConfig

/** Sums up the basket. */
class BasketCalculator {
    companion object {
        /**
         * The basket's total: each line's price times its count, with the special-offer discounts
         * when [withDiscount], plus the delivery price when [withDelivery] and delivery is chosen.
         */
        fun calculateTotal(basket: Basket, withDelivery: Boolean, withDiscount: Boolean): Double {
            // useOriginalPrice is the inverse of withDiscount. The modifier multiplier applies
            // only when the food's cart settings say so.
            val sum = basket.items().sumOf {
                it.parameter.getCalculatedPriceFull(
                    it.count,
                    useOriginalPrice = !withDiscount,
                    modifiersMultiplier = it.food.cartSettings?.modifiersMultiplier == true
                )
            }
            // Free delivery is judged on the sum without delivery. With a price of 200 and free
            // from 1000, a sum of 900 totals 1100 and a sum of 1000 totals 1000. Pickup never pays
            // delivery.
            val delivery = if (withDelivery && !AppConfig.isPickup() && !DeliveryInfo.isFreeDelivery(sum)) DeliveryInfo.getDeliveryPrice() else 0.0
            return sum + delivery
        }

        /**
         * These forward to BasketTotals. calculateTotal does its own sum and does not use them.
         */
        fun sum(basket: Basket) = BasketTotals.sum(basket)
        fun total(basket: Basket, bonus: Double) = BasketTotals.total(basket, bonus)
        fun deliveryCost(basket: Basket, bonus: Double) = BasketTotals.deliveryCost(basket, bonus)
        fun bonusToPay(basket: Basket) = BasketTotals.bonusToPay(basket)
        fun bonusesReturn(basket: Basket, spentBonus: Double) = BasketTotals.bonusesReturn(basket, spentBonus)
    }
}
