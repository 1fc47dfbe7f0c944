package f2

import com.norneno.data.dto.foods.CategoryModifiers

/** Counts within a modifier group. */
object ModifiersCounter {
    /** How many modifiers the group allows in all; a group without a maximum allows any number. */
    fun getMaxCount(categoryModifiers: CategoryModifiers): Int = categoryModifiers.maxCount.takeIf { it > 0 } ?: Int.MAX_VALUE

    /** How many modifiers of the group are chosen, their counts added up. */
    fun getSelectedCount(categoryModifiers: CategoryModifiers): Int = categoryModifiers.modifiers.orEmpty().sumOf { it.count }
}
