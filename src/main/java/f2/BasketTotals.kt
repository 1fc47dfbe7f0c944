package f2

import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.sale.Sale
import delivery.DeliveryInfo
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore

/** What comes off the basket's sum: the special-offer prices and the promo code. */
object DiscountCalculator {
    /**
     * The discount is the special-offer saving plus the promo percent of what is left after the
     * offers.
     */
    fun discount(basket: Basket): Double {
        val sum = BasketCalculator.sum(basket)
        val offers = sum - BasketCalculator.calculateTotal(basket, withDelivery = false, withDiscount = true)
        // Example: sum 1000, offer prices total 800, promo 10%: 200 + 800 × 10 / 100 = 280.
        // Without a promo code, only the offers count.
        return offers + (sum - offers) * (basket.promoCode?.percent ?: 0.0) / 100
    }
}

/** The lead-time row's icons. */
object LeadTimeIcons {
    fun preOrderIcon(): Int = R.drawable.ic_lead_time_pre_order

    fun regularIcon(): Int = R.drawable.ic_lead_time
}

/** Gives the basket the shop's special offers while the shop has them switched on. */
class SpecialOfferManager(private val basket: Basket) {
    /**
     * When offers are off, an empty list is set, so old offers are cleared. A null list also
     * becomes empty.
     */
    fun update(offers: List<Sale>?) = basket.setSpecialOffers(if (AppPreferences.isSpecialOffersEnabled()) offers.orEmpty() else emptyList())
}

/** The basket's sum, discount, delivery, bonuses and total, as the basket screen shows them. */
internal object BasketTotals {
    /** The sum at full prices. */
    fun sum(basket: Basket) = BasketCalculator.calculateTotal(basket, withDelivery = false, withDiscount = false)

    /** Delivery: nothing for pickup or from the free-delivery sum, counted after discounts and [bonus]. */
    fun deliveryCost(basket: Basket, bonus: Double): Double {
        // Free delivery is judged on what is left to pay, so spending bonuses can drop the order
        // below the free-delivery sum.
        val paid = sum(basket) - DiscountCalculator.discount(basket) - bonus
        return if (AppConfig.isPickup() || DeliveryInfo.isFreeDelivery(paid)) 0.0 else DeliveryInfo.getDeliveryPrice()
    }

    fun total(basket: Basket, bonus: Double) = sum(basket) - DiscountCalculator.discount(basket) - bonus + deliveryCost(basket, bonus)

    /** The user's bonuses that may pay for the order: at most the settings' share of the discounted sum. */
    fun bonusToPay(basket: Basket): Double {
        if (!AppPreferences.isBonusesEnabled()) return 0.0
        val settings = AppPreferences.bonusesSettings()
        // A signed-out user, or a missing client or balance, has 0 to spend.
        val balance = if (SessionStore.isAuthorized()) SessionStore.getClient()?.bonuses ?: 0.0 else 0.0
        // Missing settings allow 100%. Example: discounted 900 at 30% gives 270, so a balance of
        // 500 pays 270.
        val share = (sum(basket) - DiscountCalculator.discount(basket)) * (settings?.maxPaymentPercent ?: 100.0) / 100
        return minOf(balance, share).coerceAtLeast(0.0)
    }

    /** The bonuses the order earns on what is paid in money, when [spentBonus] pays the rest. */
    fun bonusesReturn(basket: Basket, spentBonus: Double): Double {
        val percent = AppPreferences.bonusesSettings()?.accrualPercent ?: 0.0
        // Bonuses paid are earned on, but never below 0.
        return ((sum(basket) - DiscountCalculator.discount(basket) - spentBonus) * percent / 100).coerceAtLeast(0.0)
    }
}
