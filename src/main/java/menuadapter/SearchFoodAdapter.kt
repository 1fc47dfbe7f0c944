/*
 * Lists the foods it was given, with a single cell type made and bound by the shared FoodHolders.
 * It keeps no copy and does no filtering of its own. It shows a change only when the caller
 * changes that list and then notifies it.
 */
package menuadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import basket.Basket
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.feature.menu.view.FoodItemView
import favorites.FavoriteRepository

/** The search results: [items] is the caller's list, which it filters in place before notifying. */
class SearchFoodAdapter(
    listener: FoodItemView.Listener,
    private val items: List<Food>,
    favoriteRepository: FavoriteRepository,
    basket: Basket,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val holders = FoodHolders(listener, favoriteRepository, basket)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = holders.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = holders.bind(holder, items[position])
}
