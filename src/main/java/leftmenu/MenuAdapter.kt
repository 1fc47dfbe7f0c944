/*
 * Holds the left menu's rows in a list the adapter owns and draws them in two layouts. Header rows
 * show the current city, and their title only when it is not empty. Other rows show an icon, a
 * basket cost and a selection state. Callers fill the list with setItems or addItem, mark a row
 * with selectItem, and receive taps through the listener they set beforehand.
 */
package leftmenu

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import m2.MoneyFormatter
import m2.setVisible
import q1.AppConfig

/** The left menu: a header with the city (and its title below, when set), then the items. */
class MenuAdapter : RecyclerView.Adapter<MenuAdapter.Holder>() {
    private val items = mutableListOf<MenuItem>()
    /**
     * Compared by identity in bind, so selectItem must get the very instance held in items; null
     * selects no row.
     */
    private var selectedItem: MenuItem? = null
    private var onItemClick: ((MenuTypeItem) -> Unit)? = null

    fun setOnItemClickListener(listener: (MenuTypeItem) -> Unit) {
        onItemClick = listener
    }

    fun addItem(item: MenuItem) {
        items.add(item)
        // lastIndex is the new item's position, so only that row is inserted.
        notifyItemInserted(items.lastIndex)
    }

    fun updateItem(item: MenuItem) {
        // indexOf matches by the item's equals, and an absent item (-1) triggers no redraw; the
        // list itself is not changed, so the caller must already have changed the held item.
        val position = items.indexOf(item)
        if (position >= 0) notifyItemChanged(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<MenuItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list typed read-only, so later changes to the adapter show through
     * it.
     */
    fun menuItems(): List<MenuItem> = items

    @SuppressLint("NotifyDataSetChanged")
    fun selectItem(item: MenuItem?) {
        selectedItem = item
        // Every row is redrawn because the position of the previously selected row is not kept.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Any type other than HEADER, a basket item included, uses the ITEM layout.
     */
    override fun getItemViewType(position: Int) = if (items[position].type == MenuTypeItem.HEADER) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == HEADER) R.layout.list_item_left_menu_header else R.layout.list_item_left_menu
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: MenuItem) {
            val title = itemView.findViewById<TextView>(R.id.left_menu_title)
            title.text = item.title
            if (item.type == MenuTypeItem.HEADER) {
                itemView.findViewById<TextView>(R.id.left_menu_header_city).text = AppConfig.currentCity()?.name
                // A header with an empty title hides the title view, leaving only the city.
                title.setVisible(item.title.isNotEmpty())
                // Header rows get no icon, cost, selection or click listener.
                return
            }
            itemView.findViewById<ImageView>(R.id.left_menu_icon).setImageResource(item.icon)
            val cost = itemView.findViewById<TextView>(R.id.left_menu_cost)
            // Only basket items with a positive cost show it; a cost of 0 hides the view.
            cost.setVisible(item is LeftMenuBasketItem && item.cost > 0)
            if (item is LeftMenuBasketItem) cost.text = MoneyFormatter.formatPrice(item.cost)
            // Set on each bind, so a recycled row does not keep an earlier selection.
            itemView.isSelected = item === selectedItem
            // Passes the row's type, not the item; a tap before setOnItemClickListener does
            // nothing.
            itemView.setOnClickListener { onItemClick?.invoke(item.type) }
        }
    }

    private companion object {
        const val HEADER = 0
        const val ITEM = 1
    }
}
