package m4

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.payment.Payment
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView

/** The order history: one card per order, which keeps its buttons expanded or not while scrolling. */
class HistoryAdapter(
    private val onClick: (Order) -> Unit,
    private val onPay: (id: String, payment: Payment) -> Unit,
    private val onMap: (address: String) -> Unit,
) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    /** Told when the user expands or collapses a card's buttons. */
    fun interface ButtonsExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }

    class Holder(val view: HistoryTimeOrderItemView) : RecyclerView.ViewHolder(view)

    private val orders = mutableListOf<Order>()
    /**
     * Ids of expanded cards, kept apart from the views so that a recycled holder shows the state
     * of the order it now binds.
     */
    private val expandedIds = mutableSetOf<String>()

    fun setOrders(items: List<Order>) {
        orders.clear()
        orders.addAll(items)
        /**
         * Every card is redrawn, while expandedIds stays, so a refreshed order keeps its card
         * open.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_history_order, parent, false) as HistoryTimeOrderItemView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        // A finished countdown redraws its card, which then shows the order as it is now.
        holder.view.bind(order, { onClick(order) }, ::notifyItemChanged, position)
        holder.view.setPayClickListener(onPay)
        holder.view.setMapClickListener(onMap)
        // Keyed by order id, not position, so the state follows the order when the list changes.
        holder.view.setExpandListener { expanded -> if (expanded) expandedIds += order.id else expandedIds -= order.id }
        // Restored on every bind, because the holder may last have shown another order.
        holder.view.setExpanded(order.id in expandedIds, false)
    }
}
