package f2

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import m2.getString

/** Reads an order's status. */
object OrderStatusHelper {
    fun getStatusText(order: Order): String = getString(
        when (order.status ?: OrderStatus.STATUS_NOT_PROCESSED) {
            OrderStatus.STATUS_NOT_PROCESSED -> R.string.order_status_not_processed
            OrderStatus.STATUS_ACCEPTED -> R.string.order_status_accepted
            OrderStatus.STATUS_COOKING -> R.string.order_status_cooking
            OrderStatus.STATUS_ON_THE_WAY -> R.string.order_status_on_the_way
            OrderStatus.STATUS_DONE -> R.string.order_status_done
            OrderStatus.STATUS_CANCELED -> R.string.order_status_canceled
        }
    )

    /** Only orders still under way are shown on the widget. */
    fun isDisplayable(order: Order): Boolean =
        order.status != OrderStatus.STATUS_DONE && order.status != OrderStatus.STATUS_CANCELED
}
