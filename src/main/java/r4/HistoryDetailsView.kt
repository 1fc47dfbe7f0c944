package r4

import com.norneno.data.dto.history.Order

/** The order details screen, as its presenter drives it. */
interface HistoryDetailsView {
    fun showLoading()
    fun hideLoading()
    fun showOrder(order: Order)
    fun setCancelClick(action: () -> Unit)
    fun setPayClick(action: () -> Unit)
    fun setRepeatClick(action: () -> Unit)
    fun setWriteFeedback(action: () -> Unit)
}
