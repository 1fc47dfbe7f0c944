/*
 * Models a priced modifier that has the nutrition fields of Macros and a count from the inherited
 * getCount and setFoodCount. It can be parceled, serialized, cloned and priced against the offers
 * of a FoodParameter. equals and hashCode include the count, while sameWithModifier matches on the
 * id alone.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import com.norneno.data.dto.cart.CartSpecialOffer
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import m2.MoneyFormatter

data class Modifier(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("cost") val cost: Double = 0.0
) : Macros(), Cloneable, Parcelable, Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class is compared, so an instance of a subclass never equals a Modifier.
        if (other?.javaClass != Modifier::class.java) return false

        other as Modifier

        if (id != other.id) return false
        if (name != other.name) return false
        if (cost != other.cost) return false
        // Two modifiers that differ only in count are unequal; use sameWithModifier to match by
        // id.
        if (getCount() != other.getCount()) return false

        return true
    }

    override fun hashCode(): Int {
        var hashCode = id
        hashCode = 31 * hashCode + name.hashCode()
        hashCode = 31 * hashCode + cost.hashCode()
        hashCode = 31 * hashCode + getCount()
        return hashCode
    }

    /**
     * For example, position 2, name "Cheese" and count 3 give "2. Cheese * 3"; a count of 1 or
     * less leaves out the multiplier.
     */
    fun modifierDescription(position: Int): String {
        var description = "$position. $name"
        if (getCount() > 1) {
            description += " * ${getCount()}"
        }
        return description
    }

    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        name = parcel.readString() ?: "",
        cost = parcel.readDouble()
    ) {
        // The count is read after the three constructor fields, matching the order in
        // writeToParcel.
        setFoodCount(parcel.readInt())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeDouble(cost)
        parcel.writeInt(getCount())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Modifier> {
        override fun createFromParcel(parcel: Parcel): Modifier {
            return Modifier(parcel)
        }

        override fun newArray(size: Int): Array<Modifier?> {
            return arrayOfNulls(size)
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Modifier {
        return super.clone() as Modifier
    }

    /**
     * Each offer flagged showInOldPrice takes its percentage off cost. For example, a cost of 200
     * with offers of 10 and 5 gives 200 - 20 - 10 = 170, which then goes through
     * MoneyFormatter.format. Percentages adding up to more than 100 yield 0.
     */
    fun getCalculatedPrice(parameter: FoodParameter, useOriginalPrice: Boolean = false): Double {
        if (useOriginalPrice) return getCalculatedOldPrice()
        // Percentage discounts of the offers shown with the old price
        var discountAmount = 0.0
        parameter.specialOffers.filter { it.showInOldPrice }.forEach { specialOffer ->
            discountAmount += (cost * specialOffer.discountAmount / 100)
        }
        val value = cost - discountAmount
        return if (value < 0) 0.0
        else MoneyFormatter.format(value)
    }

    fun getCalculatedOldPrice(): Double {
        return cost
    }

    fun sameWithModifier(modifier: Modifier): Boolean {
        return modifier.id == id
    }

    /**
     * Count and macros are left out of this text, even though equality compares the count.
     */
    override fun toString(): String {
        return "Modifier(id=$id, name=$name, cost=$cost)"
    }
}
