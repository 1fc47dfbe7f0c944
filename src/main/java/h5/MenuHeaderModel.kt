package h5

/** What the menu's header shows: times, minimum sum and delivery costs. */
interface MenuHeaderModel {
    /**
     * minSum and freeDeliveryFrom are amounts; deliveryCost is text ready to show.
     */
    fun minSum(): Double
    fun showTime(): Boolean
    fun time(): String
    fun isCookTime(): Boolean
    fun showDeliveryCost(): Boolean
    fun deliveryCost(): String
    fun showFreeDelivery(): Boolean
    fun freeDeliveryFrom(): Double
}
