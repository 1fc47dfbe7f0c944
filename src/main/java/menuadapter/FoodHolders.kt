/*
 * Shared by MenuAdapter and SearchFoodAdapter, so both lists inflate and bind food cells the same
 * way from the listener, favorites and basket held here.
 */
package menuadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.feature.menu.view.FoodItemView
import favorites.FavoriteRepository

/** Makes and binds the food cells of the menu and search lists. */
internal class FoodHolders(
    private val listener: FoodItemView.Listener,
    private val favoriteRepository: FavoriteRepository,
    private val basket: Basket,
) {
    fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_food, parent, false) as FoodItemView
        // Every cell gets the MENU type, including the cells of the search list.
        view.applyType(FoodItemView.Type.MENU)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * The favorite state is looked up on each bind, so a rebound cell shows the repository's
     * current answer.
     */
    fun bind(holder: RecyclerView.ViewHolder, food: Food) =
        (holder.itemView as FoodItemView).bind(food, listener, favoriteRepository.isFavorite(food.id), basket)
}
