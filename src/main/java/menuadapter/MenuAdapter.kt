/*
 * Flattens the categories into one row list mixing CategoryFood title rows and Food cells, rebuilt
 * from scratch whenever the items or the mode change. showCategories switches to a titles-only
 * list and calls the listener's onHide. Tapping a title in that mode rebuilds the full menu,
 * scrolls to that title's row and calls onShow. The attached RecyclerView is kept only so that
 * scroll can happen.
 */
package menuadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.feature.menu.view.FoodItemView
import favorites.FavoriteRepository
import listener.CategoryVisibilityListener

/**
 * The menu: each category's title followed by its foods, one grid cell each (view type 102).
 * [showCategories] lists the titles alone; tapping one lists the whole menu again from it.
 */
class MenuAdapter(
    listener: FoodItemView.Listener,
    favoriteRepository: FavoriteRepository,
    basket: Basket,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val holders = FoodHolders(listener, favoriteRepository, basket)
    private var categories: List<CategoryFood> = emptyList()
    /**
     * Holds only CategoryFood and Food objects; getItemViewType and onBindViewHolder tell them
     * apart by their type.
     */
    private var rows: List<Any> = emptyList()
    private var categoriesShown = false
    private var categoryListener: CategoryVisibilityListener? = null
    /**
     * Set on attach and cleared on detach. While detached, openCategory still rebuilds but skips
     * the scroll.
     */
    private var recyclerView: RecyclerView? = null

    fun setItems(items: List<CategoryFood>) {
        categories = items
        rebuild()
    }

    /** True when there are several categories and the menu, not their list, is shown. */
    fun canShowCategories(): Boolean = categories.size > 1 && !categoriesShown

    fun setCategoryListener(listener: CategoryVisibilityListener?) {
        categoryListener = listener
    }

    fun showCategories() {
        categoriesShown = true
        rebuild()
        categoryListener?.onHide()
    }

    private fun openCategory(category: CategoryFood) {
        categoriesShown = false
        rebuild()
        // Finds the title row by identity in the freshly rebuilt rows, so the rebuild must run
        // before this lookup.
        recyclerView?.scrollToPosition(rows.indexOfFirst { it === category })
        categoryListener?.onShow()
    }

    private fun rebuild() {
        // For example, two categories holding 3 and 2 foods give 7 rows in menu mode (title, 3
        // foods, title, 2 foods) and 2 rows in titles-only mode.
        rows = categories.flatMap { if (categoriesShown) listOf(it) else listOf(it) + it.foods }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun getItemCount() = rows.size

    /**
     * Anything that is not a Food is treated as a category row, so the rows must hold nothing but
     * these two types.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is Food) FOOD else CATEGORY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == FOOD) holders.create(parent)
        else object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Food -> holders.bind(holder, row)
            is CategoryFood -> (holder.itemView as TextView).apply {
                text = row.name
                // Title taps act only in titles-only mode; in the full menu a tap on a title does
                // nothing.
                setOnClickListener { if (categoriesShown) openCategory(row) }
            }
        }
    }

    companion object {
        const val CATEGORY = 101
        const val FOOD = 102
    }
}
