/*
 * attach must run first. It injects the controller and basket, wires the view's four actions and
 * draws the order. Each server action first shows the loading state. Both its success and error
 * paths end in show, which hides loading and redraws from the order field. A cancel or pay answer
 * replaces that field, so later actions use the updated order. Navigation casts the context, which
 * must be a NavigationHost.
 */
package com.norneno.presentation.feature.history.presenter

import a2.NorneNoController
import android.content.Context
import basket.Basket
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.request.OrderActionRequest
import com.norneno.data.ws.request.RepeatOrderRequest
import com.norneno.data.ws.response.RepeatOrderResponse
import com.norneno.domain.App
import dialog.okButton
import feedback.PendingFeedbackStore
import m2.showDialog
import navigation.NavigationHost
import navigation.Screens
import r4.HistoryDetailsView
import x1.CallbackBuilder

/**
 * Feeds the order details: shows the order, cancels or pays for it on the server and shows it as
 * it comes back, puts its foods into the basket again, opens the reviews.
 */
class HistoryDetailsPresenter(private val view: HistoryDetailsView, private var order: Order, private val context: Context) {
    /**
     * Set by the injection in attach. Reading it before attach has run throws.
     */
    lateinit var norneNoController: NorneNoController
    lateinit var basket: Basket
    /**
     * The cast happens on each access, so a context that is not a NavigationHost fails only when
     * navigation is attempted.
     */
    private val host get() = context as NavigationHost

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.setCancelClick { change("cancel") }
        view.setPayClick { change("pay") }
        view.setRepeatClick(::repeatOrder)
        view.setWriteFeedback {
            // The order's id, number and date are parked in PendingFeedbackStore before the
            // reviews screen opens, because that screen is opened without arguments.
            PendingFeedbackStore.setPending(OrderFeedback(order.id, order.number, order.date))
            host.router.open(Screens.reviewsScreen(), false)
        }
        show()
    }

    private fun show() {
        view.hideLoading()
        view.showOrder(order)
    }

    /**
     * action is the word sent to the server, "cancel" or "pay" from attach. The answer is the
     * whole updated order.
     */
    private fun change(action: String) {
        view.showLoading()
        norneNoController.execute(OrderActionRequest(action, order.id), CallbackBuilder<Order>().apply {
            onSuccess {
                order = it
                show()
            }
            onError(::showError)
        })
    }

    private fun repeatOrder() {
        view.showLoading()
        norneNoController.execute(RepeatOrderRequest(order.id), CallbackBuilder<RepeatOrderResponse>().apply {
            onSuccess { response ->
                response.items.orEmpty().forEach { item ->
                    item.food.parameters?.firstOrNull { it.parameterId == item.parameterId }?.let { item.food.chosenParameter = it }
                    // Adds the food once per ordered piece: a count of 3 makes three basket.add
                    // calls, and a count of 0 adds nothing.
                    repeat(item.count) { basket.add(item.food) }
                }
                show()
                // The basket screen opens only after every item has been added.
                host.navigate(MenuTypeItem.BASKET)
            }
            onError(::showError)
        })
    }

    private fun showError(error: Throwable) {
        // Drawing the order first clears the loading state before the message dialog appears.
        show()
        context.showDialog(error.message.orEmpty()) { okButton {} }
    }
}
