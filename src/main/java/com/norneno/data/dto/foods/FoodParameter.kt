/*
 * Holds one priced variant of a food item, filled by Gson from the server fields and passed
 * between Android components as a Parcelable. getCalculatedPrice and getCalculatedPriceFull add
 * the count-weighted prices of the modifiers in categoryModifiers and subtract percentage
 * discounts from specialOffers flagged showInOldPrice. The categoryModifiers setter stores a clone
 * of each category it receives, and modifier counts are reset when the inherited count falls to
 * zero. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.norneno.data.dto.cart.CartSpecialOffer
import com.google.gson.annotations.SerializedName
import utils.isNotNullOrEmpty
import utils.roundPrice

class FoodParameter() : Macros(), Parcelable, Cloneable {

    @SerializedName("description")
    var description: String? = null

    @SerializedName("cost")
    var cost: Double = 0.0

    @SerializedName("old_cost")
    var oldCost: Double = 0.0

    @SerializedName("bonuses")
    var bonuses: Double = 0.0

    @SerializedName("id")
    var parameterId: Int = 0

    @SerializedName("modifiers_groups_ids")
    var modifiersGroupsId: List<Int>? = null

    var categoryModifiers: List<CategoryModifiers>? = null
        set(value) {
            field = value?.map { it.clone() }
        }

    var specialOffers: MutableList<CartSpecialOffer> = arrayListOf()

    /**
     * Reads fields in the same order writeToParcel writes them; a null modifiersGroupsId is
     * written as an empty array, so it comes back as an empty list rather than null.
     */
    constructor(parcel: Parcel) : this() {
        description = parcel.readString()
        cost = parcel.readDouble()
        oldCost = parcel.readDouble()
        bonuses = parcel.readDouble()
        parameterId = parcel.readInt()
        modifiersGroupsId = parcel.createIntArray()?.toList()
        categoryModifiers = parcel.createTypedArrayList(CategoryModifiers)
        // Falls back to a new list when nothing is read, so specialOffers is never null.
        specialOffers = parcel.createTypedArrayList(CartSpecialOffer)?.toMutableList() ?: arrayListOf()
    }

    fun addSpecialOffers(cartSpecialOffer: CartSpecialOffer) {
        specialOffers.add(cartSpecialOffer)
    }

    fun clearItemOffers() {
        specialOffers.clear()
    }

    fun clearModifiers() {
        if (!isHaveModifiers) return
        // Categories whose modifiers are null are treated as empty; every modifier in the other
        // categories gets clearCount.
        categoryModifiers?.asSequence()?.map { it.modifiers ?: emptyList() }?.flatten()?.forEach {
            it.clearCount()
        }
    }

    override fun decCount() {
        super.decCount()
        // Once the parameter drops to zero, its chosen modifiers are reset too, so adding it again
        // starts without the old choices.
        if (count == 0) clearModifiers()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as FoodParameter

        if (description != other.description) return false
        if (cost != other.cost) return false
        if (oldCost != other.oldCost) return false
        if (bonuses != other.bonuses) return false
        if (parameterId != other.parameterId) return false
        if (categoryModifiers != other.categoryModifiers) return false
        if (specialOffers != other.specialOffers) return false

        return true
    }

    /**
     * Example: rounded cost 200, one modifier at count 2 priced 15, one shown offer of 10 percent:
     * modifierCost 30, discount 20, result 200 + 30 - 20 = 210.
     */
    fun getCalculatedPrice(
        withModifiers: Boolean = true,
        useOriginalPrice: Boolean = false
    ): Double {
        val cost = cost.roundPrice()
        // Сумма модификаторов
        val modifierCost = categoryModifiers
            ?.asSequence()
            ?.map { it.modifiers ?: emptyList() }
            ?.flatten()
            ?.map { it.count * it.getCalculatedPrice(this, useOriginalPrice) }
            ?.sum()
            ?: 0.0

        //Если нет акции
        if (specialOffers.isEmpty()) {
            //Возвращаем просто цену блюда( с модификаторами или без)
            return if (withModifiers) cost + modifierCost else cost
        }

        // Only offers with showInOldPrice count, and each takes discountAmount percent of the
        // rounded base cost alone, never of the modifiers.
        val itemDiscount = specialOffers
            .asSequence()
            .filter { it.showInOldPrice }
            .sumOf { (cost * (it.discountAmount / 100)) }
        val itemPrice = cost + (if (withModifiers) modifierCost else 0.0)

        // Returns the total before discounts; calculatedOldPrice relies on this.
        if (useOriginalPrice) return itemPrice

        val priceWithDiscount = itemPrice - itemDiscount
        // Clamped so discounts adding up to more than the price yield 0 instead of a negative
        // total.
        return if (priceWithDiscount < 0) 0.0 else priceWithDiscount
    }

    /**
     * Example with an offer: cost 200, discount 20, count 3, modifierCost 30: modifiersMultiplier
     * true gives 90 + 180·3 = 630, false gives 30 + 540 = 570.
     */
    fun getCalculatedPriceFull(
        count: Int, withModifiers: Boolean = true, useOriginalPrice: Boolean = false,
        modifiersMultiplier: Boolean
    ): Double {
        val cost = cost.roundPrice()
        // Сумма модификаторов
        val modifierCost = categoryModifiers
            ?.map { it.modifiers ?: emptyList() }
            ?.flatten()
            ?.sumOf { it.count * it.getCalculatedPrice(this, useOriginalPrice) }
            ?: 0.0

        //Если нет акции
        if (specialOffers.isEmpty()) {
            //Возвращаем просто цену блюда( с модификаторами или без)
            return when {
                // Without offers, modifiersMultiplier decides whether modifierCost is charged once
                // or once per unit.
                !withModifiers -> getPriceWithoutMultipliers(count, cost)
                else -> getPriceWithMultipliers(count, cost, modifierCost, modifiersMultiplier)
            }
        }

        val itemDiscount = specialOffers
            .asSequence()
            .filter { it.showInOldPrice }
            .sumOf { (cost * (it.discountAmount / 100)) }
        val itemPrice = cost.roundPrice()

        // With offers, this returns only base cost times count and leaves modifiers out, even when
        // withModifiers is true.
        if (useOriginalPrice) return itemPrice * count

        val priceWithModifier =
            (if (withModifiers) modifierCost else 0.0) * (if (!modifiersMultiplier) 1 else count)
        // The discount is taken from one unit and rounded before multiplying by count.
        val priceWithDiscounts = (cost - itemDiscount).roundPrice() * count
        val priceWithDiscount = priceWithModifier + priceWithDiscounts
        return if (priceWithDiscount < 0) 0.0 else priceWithDiscount
    }

    private fun getPriceWithMultipliers(
        count: Int,
        cost: Double,
        modifierCost: Double,
        modifiersMultiplier: Boolean
    ) = (cost * count) + ((if (!modifiersMultiplier) 1 else count) * modifierCost)

    private fun getPriceWithoutMultipliers(
        count: Int,
        cost: Double
    ) = cost * count

    /**
     * Without offers, the server's oldCost is used; with offers, the old price is the undiscounted
     * base cost without modifiers.
     */
    val calculatedOldPrice: Double
        get() {
            if (specialOffers.isEmpty()) return oldCost
            return getCalculatedPrice(withModifiers = false, useOriginalPrice = true)
        }

    fun getModifiersCount(): Int {
        return if (!isHaveModifiers) 0 else categoryModifiers!!
            .map { it.modifiers!! }
            .flatten()
            .sumOf { it.count }
    }

    /**
     * Adds the hashes of modifiers with a positive count, so the result does not depend on their
     * order and ignores unselected ones.
     */
    fun getModifiersHash(): Int {
        return categoryModifiers?.asSequence()
            ?.map { it.modifiers ?: emptyList() }
            ?.flatten()
            ?.filter { it.count > 0 }
            ?.sumOf { it.hashCode() }
            ?: 0
    }

    /**
     * The modifier and offer parts are sums, so reordering either list leaves the hash unchanged.
     */
    override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + cost.hashCode()
        result = 31 * result + oldCost.hashCode()
        result = 31 * result + bonuses.hashCode()
        result = 31 * result + parameterId
        result = 31 * result + getModifiersHash()
        result = 31 * result + specialOffers.sumOf { it.hashCode() }
        return result
    }

    fun getFullDescription(): String {
        return (description ?: "").trim()
    }

    val isRequiredModifiers: Boolean
        get() {
            if (!isHaveModifiers) return false
            return categoryModifiers?.any { it.isRequired } ?: false
        }

    /**
     * Same id is required first; if exactly one side has modifiers the two differ.
     */
    fun sameWithParameter(parameter: FoodParameter): Boolean {
        if (parameterId != (parameter.parameterId)) return false
        else {
            // Если и там и там нет модификаторов
            if (!parameter.isHaveModifiers && !isHaveModifiers) return true

            if (isHaveModifiers && !parameter.isHaveModifiers) return false
            if (parameter.isHaveModifiers && !isHaveModifiers) return false

            val list = categoryModifiers?.asSequence()?.map { it.modifiers ?: emptyList() }?.flatten()?.toList()
            val parameterList =
                parameter.categoryModifiers?.asSequence()?.map { it.modifiers ?: emptyList() }?.flatten()?.toList()

            var same = true
            // Only modifiers with the same id on both sides are compared by count; a modifier
            // present on only one side does not make them differ.
            list?.forEach { modifier ->
                parameterList?.forEach {
                    if (modifier.id == it.id && modifier.count != it.count) {
                        same = false
                    }
                }
            }

            return same
        }
    }

    override fun clone(): FoodParameter {
        return (super.clone() as FoodParameter).apply {
            // Assigning through the setter stores clones of each category rather than the original
            // objects.
            categoryModifiers = this@FoodParameter.categoryModifiers
            specialOffers = this@FoodParameter.specialOffers.asSequence().map { it.clone() }.toMutableList()
        }
    }

    fun cloneDeep(): FoodParameter {
        return (super.clone() as FoodParameter).apply {
            // The list is cloned here and the setter clones each element again.
            categoryModifiers = this@FoodParameter.categoryModifiers?.asSequence()?.map { it.clone() }?.toMutableList()
            specialOffers = this@FoodParameter.specialOffers.asSequence().map { it.clone() }.toMutableList()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeDouble(cost)
        parcel.writeDouble(oldCost)
        parcel.writeDouble(bonuses)
        parcel.writeInt(parameterId)
        // Writes an empty array for null so the constructor always has an array to read.
        parcel.writeIntArray(modifiersGroupsId?.toIntArray() ?: IntArray(0))
        parcel.writeTypedList(categoryModifiers)
        parcel.writeTypedList(specialOffers)
    }

    val isHaveModifiers: Boolean
        get() = categoryModifiers.isNotNullOrEmpty()

    /**
     * Android looks for this object under the name CREATOR when rebuilding a FoodParameter from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FoodParameter> {
        override fun createFromParcel(parcel: Parcel): FoodParameter {
            return FoodParameter(parcel)
        }

        override fun newArray(size: Int): Array<FoodParameter?> {
            return arrayOfNulls(size)
        }
    }
}
