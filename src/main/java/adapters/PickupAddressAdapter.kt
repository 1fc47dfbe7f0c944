/*
 * Lists pickup points in a RecyclerView. Each row is a single TextView from list_item_location
 * showing the point's display text. setItems replaces the whole list and redraws every row, and
 * the click listener receives the point that was tapped.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.PickupAddress
import s4.TextHolder

/** The pickup points as "address (name)" rows; a tap reports the point. */
class PickupAddressAdapter : RecyclerView.Adapter<TextHolder>() {
    private var items: List<PickupAddress> = emptyList()
    private var itemClickListener: ((PickupAddress) -> Unit)? = null

    fun setItemClickListener(listener: (PickupAddress) -> Unit) {
        itemClickListener = listener
    }

    fun setItems(items: List<PickupAddress>) {
        // The copy keeps later changes to the caller's list out of the adapter until setItems is
        // called again.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.getShowingPickupAddress()
        // The listener is read at tap time, so one set after binding still works; with none set,
        // taps do nothing.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(item) }
    }

    override fun getItemCount() = items.size
}
