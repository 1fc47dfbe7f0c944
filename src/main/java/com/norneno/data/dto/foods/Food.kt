/*
 * Holds one menu item that Gson decodes from the server field names in @SerializedName, and
 * carries it between Android components as a Parcelable. The parcel constructor reads every field
 * in the exact order writeToParcel writes it, including the schedule and visibility fields
 * inherited from BaseNomenclature. chosenParameterPosition picks one entry of parameters, and
 * parameterCountArray keeps a quantity per parameterId. So parameterCount, incParameterCount and
 * decParameterCount always act on the currently chosen parameter.
 */
package com.norneno.data.dto.foods

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseIntArray

import com.norneno.data.dto.BaseNomenclature
import com.norneno.data.dto.Image
import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.data.dto.sale.SaleWorkTime

import a3.UniqueParameterProvider

import com.google.gson.annotations.SerializedName

import m2.ParcelUtils

data class Food(
    var index: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("parameters")
    var parameters: MutableList<FoodParameter>? = null,
    @SerializedName("category_id")
    var categoryId: Int = 0,
    @SerializedName("description")
    val description: String = "",
    @SerializedName("options")
    val options: FoodOptions? = null,
    @SerializedName("popular_sort")
    val popularSort: Int = 0,
    @SerializedName("images")
    var image: Image? = null,
    @SerializedName("labels_ids")
    var labelsId: List<Int>? = null,
    @SerializedName("cart_settings")
    val cartSettings: CartSettings? = null,
    @SerializedName("bonuses_settings")
    val bonuses: BonusItem? = null,
    @SerializedName("published")
    private val published: Boolean = true
) : BaseNomenclature(),
    Parcelable, UniqueParameterProvider, Cloneable {

    /**
     * Reads fields back in the same order writeToParcel writes them, so adding or moving a field
     * in only one of the two shifts every later read. Only the recommend flag of options is
     * carried, so hideCostIfZero and onlyInforming come back false.
     */
    constructor(parcel: Parcel) : this(
        index = parcel.readInt(),
        id = parcel.readInt(),
        name = parcel.readString() ?: "",
        parameters = parcel.createTypedArrayList(FoodParameter.CREATOR),
        categoryId = parcel.readInt(),
        description = parcel.readString() ?: "",
        options = FoodOptions(recommend = parcel.readByte() != 0.toByte()),
        popularSort = parcel.readInt(),
        image = parcel.readParcelable(Image::class.java.classLoader),
        labelsId = parcel.createIntArray()?.toList(),
        cartSettings = parcel.readParcelable(CartSettings::class.java.classLoader),
        bonuses = parcel.readParcelable(BonusItem::class.java.classLoader),
        published = parcel.readByte() != 0.toByte()
    ) {
        // Inherited and body fields are set after the primary constructor runs, still following
        // the write order.
        dateAvailable = ParcelUtils.readDate(parcel)
        dateExpiration = ParcelUtils.readDate(parcel)
        daysOfWeek = parcel.readParcelable(DaysOfWeek::class.java.classLoader)
        timePeriod = parcel.readParcelable(SaleWorkTime::class.java.classLoader)
        hideForDistrictsIds = parcel.createIntArray()?.toList()
        hideForPickupsIds = parcel.createIntArray()?.toList()
        modifierCount = parcel.readInt()
        labels = parcel.createTypedArrayList(Label.CREATOR) ?: mutableListOf()
        chosenParameterPosition = parcel.readInt()
        parameterCountArray = ParcelUtils.readSparseIntArray(parcel)
    }

    override val uniqueParameter: Int
        get() = id

    /**
     * These fields are declared outside the primary constructor, so the data-class equals,
     * hashCode, toString and copy ignore them.
     */
    var labels: MutableList<Label> = mutableListOf()
    /**
     * Maps parameterId to the quantity chosen for that parameter; a missing key reads as 0.
     */
    var parameterCountArray: SparseIntArray = SparseIntArray()
    var modifierCount: Int = 0
    var chosenParameterPosition: Int = 0

    var chosenParameter: FoodParameter
        get() {
            // Clamps the stored position into the list range and writes it back: with three
            // parameters, position 5 becomes 2 and -1 becomes 0.
            if (chosenParameterPosition < 0) {
                chosenParameterPosition = 0
            }

            if (chosenParameterPosition >= parameters!!.size) {
                chosenParameterPosition = parameters!!.size - 1
            }

            return parameters!![chosenParameterPosition]
        }
        set(value) {
            // Finds the value by equals; a value that is not in parameters leaves the current
            // position unchanged.
            val index = parameters!!.indexOf(value)

            if (index >= 0) {
                chosenParameterPosition = index
            }
        }

    val chosenParameterId: Int
        get() = chosenParameter.parameterId

    /**
     * Reads and writes the quantity for the chosen parameter only. For example, if the chosen
     * parameterId is 7 and nothing is stored yet, it reads 0, and setting 3 stores 7 to 3.
     */
    var parameterCount: Int
        get() = parameterCountArray[chosenParameterId]
        set(value) {
            parameterCountArray.put(chosenParameterId, value)
        }

    fun clearParameterCount() = parameterCountArray.clear()

    fun isAnyParameterHaveModifier(): Boolean {
        if (parameters.isNullOrEmpty())
            return false
        return parameters!!.any { it.isHaveModifiers }
    }

    fun decParameterCount() {
        val parameterId = chosenParameterId
        val currentCount = parameterCountArray[parameterId]
        // Stops at zero, so a count never goes negative.
        if (currentCount > 0) {
            parameterCountArray.put(parameterId, currentCount - 1)
        }
    }

    fun incParameterCount() {
        val parameterId = chosenParameterId
        val currentCount = parameterCountArray[parameterId]

        parameterCountArray.put(parameterId, currentCount + 1)
    }

    /**
     * An unpublished item is hidden whatever the inherited visibility check returns.
     */
    fun isPublished() = if (published) isItVisible() else false

    fun isOnlyInforming() = options?.onlyInforming ?: false

    fun isChosenParameterWithModifiers() = chosenParameter.getModifiersCount() > 0

    /**
     * Object.clone copies fields shallowly, so parameters is replaced with deep copies. labels and
     * parameterCountArray still refer to the same instances as in the original.
     */
    public override fun clone(): Food {
        val clone = super.clone() as Food
        // Глубоко копируем список параметров
        clone.parameters = parameters?.map { it.cloneDeep() }?.toMutableList()
        // This goes through the setter, which moves chosenParameterPosition only if an element of
        // the copied list equals the new copy.
        clone.chosenParameter = chosenParameter.cloneDeep()
        return clone
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeTypedList(parameters)
        dest.writeInt(categoryId)
        dest.writeString(description)
        dest.writeByte(if (options?.recommend == true) 1.toByte() else 0.toByte())
        dest.writeInt(popularSort)
        dest.writeParcelable(image, flags)
        // A null labelsId is written as an empty array, so it comes back as an empty list, not
        // null. The two hide lists below are written as given, so null comes back as null.
        dest.writeIntArray(labelsId?.toIntArray() ?: intArrayOf())
        dest.writeParcelable(cartSettings, flags)
        dest.writeParcelable(bonuses, flags)
        dest.writeByte(if (published) 1.toByte() else 0.toByte())
        ParcelUtils.writeDate(dest, dateAvailable)
        ParcelUtils.writeDate(dest, dateExpiration)
        dest.writeParcelable(daysOfWeek, flags)
        dest.writeParcelable(timePeriod, flags)
        dest.writeIntArray(hideForDistrictsIds?.toIntArray())
        dest.writeIntArray(hideForPickupsIds?.toIntArray())
        dest.writeInt(modifierCount)
        dest.writeTypedList(labels)
        dest.writeInt(chosenParameterPosition)
        ParcelUtils.writeSparseIntArray(dest, parameterCountArray)
    }

    companion object CREATOR : Parcelable.Creator<Food> {
        override fun createFromParcel(parcel: Parcel): Food {
            return Food(parcel)
        }

        override fun newArray(size: Int): Array<Food?> {
            return arrayOfNulls(size)
        }
    }
}
