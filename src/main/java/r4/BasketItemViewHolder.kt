package r4

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.presentation.base.view.costView.CostTextView

/** One line of a placed order (list_item_basket): the food's name and what the line cost. */
class BasketItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.basket_item_name)
    private val costView: CostTextView = itemView.findViewById(R.id.basket_item_cost)

    fun bind(item: CartOrderItem) {
        nameView.text = item.name
        costView.setFullCost(item)
    }
}
