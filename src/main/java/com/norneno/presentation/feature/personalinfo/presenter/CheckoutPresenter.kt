package com.norneno.presentation.feature.personalinfo.presenter

import android.content.Context
import androidx.annotation.StringRes
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.payment.Payment
import com.norneno.data.ws.request.CreateOrderResponse
import com.norneno.domain.App
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView
import android.widget.TextView
import m2.setVisible
import q1.AppConfig
import dialog.positiveButton
import f2.BasketCalculator
import m2.showDialog
import navigation.NavigationHost
import navigation.Screens
import orders.Order
import x1.CallbackBuilder

/**
 * Feeds the order form: the basket's total, the address and location choices (a saved address or
 * a picked pickup point fills the form), and sends the
 * order it builds. A placed order empties the basket and opens the order history, or first the
 * payment page when the order is paid online.
 */
class CheckoutPresenter(private val view: ProcessOrderView, private val host: NavigationHost) : ProcessOrderView.OrderListener {
    lateinit var basket: Basket

    /**
     * Injection must come first: basket is lateinit and is read just below, so reading it before
     * inject throws.
     */
    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.basket = basket
        view.listener = this
        view.selectUserAddressListener = { host.router.open(Screens.addressDetailsScreen(onSaved = view::fillAddress), false) }
        // The picked point is stored before the row is redrawn, so showPickup reads the new one.
        view.selectPickupAddressListener = { host.router.open(Screens.pickupAddressScreen { AppConfig.setPickupAddress(it); showPickup() }, false) }
        // The pickup row shows only for pickup orders, and a tap on it reopens the list of points.
        view.findViewById<TextView>(R.id.checkout_pickup_address).apply {
            setVisible(AppConfig.isPickup())
            setOnClickListener { view.selectPickupAddressListener?.invoke() }
        }
        showPickup()
        view.selectLocationListener = { host.router.open(Screens.locationScreen(), false) }
        // The price shown counts the bonuses the basket already has applied.
        view.setOrderPrice(BasketCalculator.total(basket, basket.bonusesAmount()))
    }

    /** The pickup row shows the point picked, or asks for one. */
    private fun showPickup() {
        view.findViewById<TextView>(R.id.checkout_pickup_address).text =
            AppConfig.pickupAddress()?.getShowingPickupAddress() ?: view.context.getString(R.string.checkout_choose_pickup)
    }

    override fun onOrderReady(order: Order, payment: Payment) {
        view.showLoading()
        view.orderManager.send(order, CallbackBuilder<CreateOrderResponse>().apply {
            onSuccess { placed ->
                view.hideLoading()
                // Promo code, applied bonus and lines are reset only after the server accepts the
                // order, so the next order starts from an empty basket.
                basket.promoCode = null
                basket.applyBonus(0.0, false)
                basket.clear()
                val paymentUrl = placed.paymentUrl
                // Without a payment link nothing is paid online, so the order history opens at
                // once.
                if (paymentUrl == null) {
                    finish(host, view.context, R.string.order_placed)
                } else {
                    host.router.open(Screens.webPaymentScreen(paymentUrl, placed.urlBack), true)
                }
            }
            onError {
                view.hideLoading()
                // The server's message is shown when there is one. The basket is left as it was,
                // so the same order can be sent again.
                view.context.showDialog(it.message ?: view.context.getString(R.string.order_send_error)) { positiveButton {} }
            }
        })
    }

    companion object {
        /** Ends an order's way: the order history opens and [message] tells how it went. */
        fun finish(host: NavigationHost, context: Context, @StringRes message: Int) {
            host.navigate(MenuTypeItem.ORDER_HISTORY)
            context.showDialog(message) { positiveButton {} }
        }
    }
}
