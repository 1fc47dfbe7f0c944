package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.DiscountType
import java.util.Date

/** The basket of a placed order: its lines, discounts, delivery price and bonuses. */
data class CartOrder(
    @SerializedName("items") val items: List<CartOrderItem> = emptyList(),
    @SerializedName("discount") val discount: OrderDiscount? = null,
    @SerializedName("delivery") val delivery: Int? = null,
    @SerializedName("bonuses") val bonuses: OrderBonuses? = null,
)

/** [items] is the discount in percent on the items; [pickup] the discount for picking up. */
data class OrderDiscount(
    @SerializedName("items") val items: Int? = null,
    @SerializedName("pickup") val pickup: PickupDiscount? = null,
)

/**
 * The pickup discount: [amount] arrives as text and is read together with [discountType]; either
 * may be absent.
 */
data class PickupDiscount(
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("discount_type") val discountType: DiscountType? = null,
)

/** Bonuses the order earns ([accrual]) and pays with ([withdraw]). */
data class OrderBonuses(
    @SerializedName("accrual") val accrual: BonusSum? = null,
    @SerializedName("withdraw") val withdraw: BonusSum? = null,
)

/**
 * A bonus amount; null when the server sends none, which callers must handle.
 */
data class BonusSum(@SerializedName("sum") val sum: Double? = null)

/** One step of the order's history: when it reached [status]. */
data class OrderAction(
    @SerializedName("date") val date: Date? = null,
    @SerializedName("status") val status: OrderStatus? = null,
)
