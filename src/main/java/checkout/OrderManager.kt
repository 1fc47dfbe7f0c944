/*
 * Turns the basket and the checkout form into an Order and sends it through the shared controller.
 * canPlaceOrder is meant to come first: it shows a dialog and returns false while ordering is off,
 * the basket is empty or its sum is under the minimum. createOrder reads the basket lines, the
 * filled fields and the app's current mode, city and pickup point. send posts the order, and the
 * callback receives the server's CreateOrderResponse.
 */
package checkout

import a2.NorneNoController
import android.content.Context
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.payment.Payment
import com.norneno.data.ws.request.CreateOrderRequest
import com.norneno.data.ws.request.CreateOrderResponse
import delivery.DeliveryInfo
import dialog.addPositiveButton
import f2.BasketCalculator
import inputfields.InputFieldKey
import m2.MoneyFormatter
import m2.showDialog
import orders.Order
import q1.AppConfig
import q1.AppPreferences
import views.EditableInputView
import x1.CallbackBuilder
import java.util.Calendar

/** Builds the order from the basket and the form, and sends it. */
class OrderManager(private val controller: NorneNoController, private val basket: Basket) {
    /** False, telling the user why, while ordering is off or the basket is under the minimum sum. */
    fun canPlaceOrder(context: Context): Boolean {
        // Pickup uses the regional pickup minimum, 0 when unset; delivery uses DeliveryInfo's.
        val minSum = if (AppConfig.isPickup()) AppPreferences.getRegionalSettings()?.pickupSettings?.minSum ?: 0.0 else DeliveryInfo.getMinSum()
        // The first matching case wins, so disabled ordering is reported even for an empty basket.
        val message = when {
            AppPreferences.GROUP_FUNCTIONS.isOrderingDisabled() -> context.getString(R.string.order_disabled)
            basket.isEmpty() -> context.getString(R.string.order_basket_empty)
            // A sum of 450 against a minimum of 500 shows the message with the formatted 500.
            BasketCalculator.sum(basket) < minSum -> context.getString(R.string.order_min_sum, MoneyFormatter.formatPrice(minSum))
            else -> return true
        }
        // The dialog has one button that only closes it.
        context.showDialog(message) { addPositiveButton(R.string.general_good) {} }
        return false
    }

    /**
     * Empty fields are left out; keys are the lower-cased model name (STREET gives "street"). A
     * stored pickup point is sent only in pickup mode.
     */
    fun createOrder(values: Map<InputFieldKey, EditableInputView>, payment: Payment, time: Calendar?, bonusesToPay: Double) = Order(
        items = basket.items().map { Order.Item(it.food.id, it.parameter.parameterId, it.count) },
        fields = values.entries.filter { it.value.getTextValue().isNotEmpty() }
            .associate { (key, view) -> key.modelName.name.lowercase() to view.getTextValue() },
        paymentId = payment.id,
        time = time?.time,
        bonuses = bonusesToPay,
        promoCode = basket.promoCode?.code,
        pickup = AppConfig.isPickup(),
        cityId = AppConfig.currentCity()?.id,
        pickupAddressId = AppConfig.pickupAddress()?.id?.takeIf { AppConfig.isPickup() },
    )

    fun send(order: Order, callback: CallbackBuilder<CreateOrderResponse>) = controller.execute(CreateOrderRequest(order), callback)
}
