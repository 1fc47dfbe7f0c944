package com.norneno.presentation.feature.modifiers.presenter

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Macros
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.feature.menu.view.BasketButtonView
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.adapter.ModifiersAdapter
import com.norneno.presentation.feature.modifiers.view.BaseModifierView
import com.norneno.presentation.feature.modifiers.view.HeaderMacrosView
import f2.ModifiersCounter
import m2.router

/**
 * Feeds the modifiers screen of a copy of [food]: keeps the chosen modifiers' counts by their
 * groups' rules, shows the running total on the button, and puts the food with them into [basket].
 */
class ModifiersPresenter(private val root: View, food: Food, private val basket: Basket) :
    FoodItemView.Listener, BaseModifierView.ModifierListener {
    /**
     * Works on a clone, so the counts chosen here don't reach the menu's food.
     */
    private val food = food.clone()
    private val button: BasketButtonView = root.findViewById(R.id.modifiers_basket_button)

    fun attach() {
        root.findViewById<RecyclerView>(R.id.modifiers_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ModifiersAdapter(food, this@ModifiersPresenter, this@ModifiersPresenter, ::updateTotal)
        }
        button.setOnClickListener {
            // The food is added once per counted piece: a count of 2 adds it twice, with the same
            // modifiers each time.
            repeat(food.modifierCount) { basket.add(food) }
            root.router().back()
        }
    }

    /**
     * The multiplier applies only when cartSettings says so. Null settings count as off.
     */
    private fun updateTotal() = button.updateCost(
        food.chosenParameter.getCalculatedPriceFull(food.modifierCount, modifiersMultiplier = food.cartSettings?.modifiersMultiplier == true)
    )

    /**
     * Adds [changedModifier] once: a single-choice group drops its other choice first; a modifier
     * taken once at most stays at 1; nothing is added past the group's maximum.
     */
    override fun onCategoryModifiersChanged(categoryModifiers: CategoryModifiers, changedModifier: Modifier, notifyListener: (() -> Unit)?) {
        val type = categoryModifiers.selectType
        if (type == SelectType.ONE_ONE || type == SelectType.ONE_UNLIMITED) {
            // Clearing comes before the maximum check, so switching the choice in a full
            // single-choice group still adds the new one.
            categoryModifiers.modifiers.orEmpty().filterNot { it.sameWithModifier(changedModifier) }.forEach { it.clearCount() }
        }
        val once = type == SelectType.ONE_ONE || type == SelectType.ALL_ONE
        // For example, a group with a maximum of 3 and 3 selected ignores the tap. A once-only
        // modifier at 1 stays at 1.
        if ((!once || changedModifier.count == 0) &&
            ModifiersCounter.getSelectedCount(categoryModifiers) < ModifiersCounter.getMaxCount(categoryModifiers)
        ) {
            changedModifier.setFoodCount(changedModifier.count + 1)
        }
        // The total and the rows are redrawn even when nothing was added.
        changed(notifyListener)
    }

    override fun onModifierChanged(changedModifier: Modifier, notifyListener: (() -> Unit)?) {
        changedModifier.decCount()
        changed(notifyListener)
    }

    private fun changed(notifyListener: (() -> Unit)?) {
        updateTotal()
        notifyListener?.invoke()
    }

    /**
     * A modifier is also a Macros, so its tap opens the macros dialog.
     */
    override fun onModifierClicked(modifier: Modifier) = onMacrosClicked(modifier)

    override fun onMacrosClicked(macros: Macros) {
        val host = root.context as FragmentActivity
        val content = HeaderMacrosView.create(host).apply { updateMacros(macros, true) }
        BottomDialog.createAndShow(content, host.supportFragmentManager, host, false, null)
    }

    // The card changes its own count of pieces and tells the adapter; it shows no favourite here.
    override fun addFavorite(food: Food) = false

    override fun removeFavorite(id: Int) = false

    /**
     * Counter taps change the card alone. Nothing reaches the basket until the button is pressed.
     */
    override fun onCounterIncreased(food: Food?) {}

    override fun onCounterDecreased(food: Food?) {}

    override fun onModifierClicked(food: Food?) {}
}
