/*
 * Lists the addresses a search returned in a RecyclerView. setItems replaces the whole list and
 * redraws every row, each row is a TextView inflated from list_item_location showing the address
 * text, and a tap passes that row's GeoAddress to onClick.
 */
package y5

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.geolocation.GeoAddress
import s4.TextHolder

/** The addresses a search found, by their full text; a tap reports the address. */
class LocationAdapter(private val onClick: (GeoAddress) -> Unit) : RecyclerView.Adapter<TextHolder>() {
    private var items: List<GeoAddress> = emptyList()

    fun setItems(items: List<GeoAddress>) {
        // Copied so later changes to the caller's list can't reach the adapter without a notify.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.address
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
