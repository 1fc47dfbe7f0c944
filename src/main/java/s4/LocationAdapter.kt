package s4

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.locations.LocationModel

/** A row that shows one line of text. */
class TextHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

/** The locations by name; a tap reports the name. */
class LocationAdapter(private val onSelect: (String) -> Unit) : RecyclerView.Adapter<TextHolder>() {
    private var items: List<LocationModel> = emptyList()

    fun setItems(items: List<LocationModel>) {
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val name = items[position].name
        holder.textView.text = name
        holder.itemView.setOnClickListener { onSelect(name) }
    }

    override fun getItemCount() = items.size
}
