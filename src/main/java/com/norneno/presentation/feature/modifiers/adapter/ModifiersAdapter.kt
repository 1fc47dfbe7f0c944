package com.norneno.presentation.feature.modifiers.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.view.BaseModifierView
import m2.setVisible

/**
 * The modifiers screen's list: the food's card, then each modifier group of its chosen size as rows
 * of the kind the group's select type gives. [onFoodChanged] runs when the card is bound or changed.
 */
class ModifiersAdapter(
    private val food: Food,
    private val foodListener: FoodItemView.Listener,
    private val modifierListener: BaseModifierView.ModifierListener,
    private val onFoodChanged: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var rows: List<Pair<CategoryModifiers, Modifier>> = emptyList()

    init {
        update()
    }

    /** Lists the groups of the food's chosen size (again, after the size changed). */
    fun update() {
        // One row per modifier, paired with its group, in group order. Groups of 2 and 3 modifiers
        // give 5 rows, or 6 items with the card.
        rows = food.chosenParameter.categoryModifiers.orEmpty().flatMap { group -> group.modifiers.orEmpty().map { group to it } }
        notifyDataSetChanged()
    }

    /**
     * Position 0 is always the food card.
     */
    override fun getItemCount() = rows.size + 1

    /**
     * The layout id is the view type, and onCreateViewHolder inflates it as given.
     */
    override fun getItemViewType(position: Int) = if (position == 0) R.layout.list_item_food else when (rows[position - 1].first.selectType) {
        SelectType.ONE_ONE -> R.layout.list_item_modifier_one
        SelectType.ALL_ONE -> R.layout.list_item_modifier_one_all
        else -> R.layout.list_item_modifier
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        (view as? FoodItemView)?.applyType(FoodItemView.Type.MODIFIERS)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (view is FoodItemView) {
            view.changeListener = { onFoodChanged() }
            // A change of size rebuilds the rows from the new parameter's groups.
            view.needRedrawParametersListener = ::update
            view.bind(food, foodListener)
            // Runs on each bind, so the total is right from the first draw.
            onFoodChanged()
            return
        }
        val (group, modifier) = rows[position - 1]
        (view as BaseModifierView).apply {
            // A change in one row can clear others in its group, so every modifier row after the
            // card is redrawn.
            notifyListener = { notifyItemRangeChanged(1, rows.size) }
            // A group's last row has no divider under it.
            divider.setVisible(group.modifiers?.lastOrNull() !== modifier)
            bind(food, group, modifier, modifierListener)
        }
    }
}
