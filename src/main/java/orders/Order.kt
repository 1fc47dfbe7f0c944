package orders

import com.google.gson.annotations.SerializedName
import java.util.Date

/** An order as the app sends it: what is in the basket, the form's values and how it is paid. */
data class Order(
    @SerializedName("items") val items: List<Item>,
    /** The form's values by field name. */
    @SerializedName("fields") val fields: Map<String, String>,
    @SerializedName("payment_id") val paymentId: String?,
    /** The time the order is wanted for; null for as soon as possible. */
    @SerializedName("time") val time: Date?,
    @SerializedName("bonuses") val bonuses: Double,
    @SerializedName("promo_code") val promoCode: String?,
    @SerializedName("pickup") val pickup: Boolean,
    @SerializedName("city_id") val cityId: Int?,
    @SerializedName("pickup_address_id") val pickupAddressId: Int? = null,
) {
    data class Item(
        @SerializedName("food_id") val foodId: Int,
        @SerializedName("parameter_id") val parameterId: Int,
        @SerializedName("count") val count: Int,
    )
}
