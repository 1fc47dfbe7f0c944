package delivery

import branch.BranchRepository
import com.norneno.data.dto.delivery.DeliverySettings
import java.util.Calendar

/** The current branch's delivery terms, from its menu. */
object DeliveryInfo {
    private val settings: DeliverySettings
        get() = BranchRepository.getBranchData()?.delivery ?: DeliverySettings()

    fun getMinSum(): Double = settings.minSum

    /** The order sum from which delivery is free; 0 when there is no such sum. */
    fun getFreeDeliverySum(): Double = settings.freeDeliverySum

    fun getDeliveryPrice(): Double = settings.deliveryPrice

    /** True when delivery costs nothing, or an order of [sum] reaches the free-delivery sum. */
    fun isFreeDelivery(sum: Double = 0.0): Boolean =
        getDeliveryPrice() <= 0 || (getFreeDeliverySum() > 0 && sum >= getFreeDeliverySum())

    /** Minutes a delivery takes. */
    fun getDeliveryTime(): Int = settings.deliveryTime
}

/** Minutes an order takes to be ready for pickup. */
object PickupInfo {
    /**
     * 0 when there is no branch data or it has no delivery settings.
     */
    fun getPickupTime(): Int = BranchRepository.getBranchData()?.delivery?.pickupTime ?: 0
}

/** The delivery time the user picked for the order; none means as soon as possible. */
object DeliveryTime {
    /**
     * One value for the whole app. It stays set until something sets it back to null.
     */
    var time: Calendar? = null

    fun isSelected(): Boolean = time != null
}
