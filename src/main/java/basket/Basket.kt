package basket

import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.sale.Sale

/** The items the user is about to order: one line per food and parameter, with its count. */
class Basket {
    /** One line of the basket; [food] is a copy taken when the line was added. */
    class Item(val food: Food, val parameter: FoodParameter, var count: Int)

    private val items = mutableListOf<Item>()
    private val listeners = mutableListOf<() -> Unit>()

    /**
     * The basket's own list, not a copy; it changes as the basket changes.
     */
    fun items(): List<Item> = items

    fun isEmpty(): Boolean = items.isEmpty()

    /** The number of pieces in the basket, all lines together. */
    fun countProducts(): Int = items.sumOf { it.count }

    /**
     * Sums every line with this parameter id, across all foods.
     */
    fun getCountByParameterId(parameterId: Int): Int =
        items.filter { it.parameter.parameterId == parameterId }.sumOf { it.count }

    /** Adds one piece of [food] with its chosen parameter (and that parameter's modifiers). */
    fun add(food: Food) {
        val parameter = food.chosenParameter
        val line = find(food, parameter)
        // A line matching the food id and parameter gains one piece; otherwise a new line starts
        // at 1.
        if (line != null) line.count++ else items.add(Item(food.clone(), parameter.cloneDeep(), 1))
        notifyChanged()
    }

    /** Takes one piece of [food] with its chosen parameter away; the line goes at zero. */
    fun remove(food: Food) {
        val line = find(food, food.chosenParameter) ?: return
        // A line never stays at zero; a food with no line is ignored and listeners hear nothing.
        if (--line.count <= 0) items.remove(line)
        notifyChanged()
    }

    /** A promo code the server accepted: [percent] of the basket's sum comes off. */
    class PromoCode(val code: String, val percent: Double)

    var promoCode: PromoCode? = null
        set(value) {
            field = value
            notifyChanged()
        }

    private var bonus = 0.0
    private val offers = mutableListOf<Sale>()

    /** The special offers the basket gets. */
    fun specialOffers(): List<Sale> = offers.toList()

    /**
     * Replaces the offers; unlike the other changes, listeners are not told.
     */
    fun setSpecialOffers(offers: List<Sale>) {
        this.offers.clear()
        this.offers.addAll(offers)
    }

    /** Pays [amount] of the order with bonuses; with [notify] the listeners hear of it. */
    fun applyBonus(amount: Double, notify: Boolean) {
        bonus = amount
        if (notify) notifyChanged()
    }

    fun bonusesAmount(): Double = bonus

    /**
     * Only the lines go; the promo code, bonus and offers stay.
     */
    fun clear() {
        items.clear()
        notifyChanged()
    }

    /** [listener] runs after every change. */
    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    /**
     * Removes only a listener equal to one added, in practice the same lambda instance.
     */
    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    private fun find(food: Food, parameter: FoodParameter) =
        items.firstOrNull { it.food.id == food.id && it.parameter.sameWithParameter(parameter) }

    /**
     * Iterates a copy so a listener may add or remove listeners while being notified.
     */
    private fun notifyChanged() = listeners.toList().forEach { it() }
}
