/*
 * Stores the menu header's values as given at construction and returns each unchanged through the
 * MenuHeaderModel getters; nothing is computed, formatted or changed later.
 */
package header

import h5.MenuHeaderModel

/** The menu header's values; with [isPickup] the time is the cooking time. */
class HeaderMenuData(
    private val minOrderPrice: Double,
    private val isPickup: Boolean,
    private val timeDelivery: String,
    private val needTimeDelivery: Boolean,
    private val deliveryPriceStr: String,
    private val deliveryCostShown: Boolean,
    private val freeDeliverySum: Double,
    private val freeDeliveryShown: Boolean,
) : MenuHeaderModel {
    override fun minSum() = minOrderPrice
    override fun showTime() = needTimeDelivery
    override fun time() = timeDelivery
    /**
     * Reports the pickup flag itself, so the time reads as cooking time exactly for pickup.
     */
    override fun isCookTime() = isPickup
    override fun showDeliveryCost() = deliveryCostShown
    override fun deliveryCost() = deliveryPriceStr
    override fun showFreeDelivery() = freeDeliveryShown
    override fun freeDeliveryFrom() = freeDeliverySum
}
