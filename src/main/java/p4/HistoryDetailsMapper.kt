package p4

import android.content.Context
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName
import f2.DateFormats
import f2.OrderStatusHelper
import inputfields.InputFieldKey

/**
 * The groups of the order details, keyed by their titles in display order: the general
 * information, then the basket and the order's history, whose rows the details screen adds itself.
 */
object HistoryDetailsMapper {
    fun map(context: Context, order: Order): Map<String, List<InputFieldKey>> {
        // A null value gives no row, and listOfNotNull drops it, so a missing number, date, status
        // or address leaves no blank line.
        fun row(name: TextDataModelName, value: String?) =
            value?.let { OrderTitleModel(name, context.getString(name.hintResId), it) }
        fun title(group: PersonalFields) = context.getString(group.getDescription())
        // linkedMapOf keeps insertion order, which is the display order. Two groups with the same
        // title would share one key, and the later list would win.
        return linkedMapOf(
            title(PersonalFields.COMMON_INFORMATION) to listOfNotNull(
                row(TextDataModelName.ORDER_NUMBER, order.number),
                row(TextDataModelName.ORDER_DATE, order.date?.let { DateFormats.Formatter.format(it) }),
                row(TextDataModelName.ORDER_STATUS, OrderStatusHelper.statusText(order)),
                row(TextDataModelName.ORDER_PICKUP_ADDRESS, order.pickupAddress?.getShowingPickupAddress()),
            ),
            title(PersonalFields.BASKET) to emptyList(),
            title(PersonalFields.HISTORY_OPERATION) to emptyList(),
        )
    }
}
