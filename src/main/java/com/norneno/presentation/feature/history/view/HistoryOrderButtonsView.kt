/*
 * Inflates its own layout into a vertical LinearLayout and finds the children lazily. bind stores
 * the order and decides which buttons show and whether the whole view shows. The click listeners
 * set in init read the stored order at click time, so they act on the order bound last, which
 * matters when the view is reused. Expansion is local state: the toggle flips it, animates the
 * change and reports it to the expand listener. setExpanded lets the caller restore the state
 * without notifying that listener.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.transition.TransitionManager
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.PaymentStatus
import m2.findViewLazy
import m2.setVisible
import m4.HistoryAdapter

/**
 * The order card's buttons: a toggle that expands them, pay while the order waits for its
 * payment, and the pickup point on the map.
 */
class HistoryOrderButtonsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val toggleView by findViewLazy<TextView>(R.id.history_buttons_toggle)
    private val buttonsGroup by findViewLazy<View>(R.id.history_buttons_group)
    private val payView by findViewLazy<View>(R.id.history_buttons_pay)
    private val mapView by findViewLazy<View>(R.id.history_buttons_map)

    private var order: Order? = null
    /**
     * Starts collapsed. bind leaves it alone, so a reused view keeps its last state until
     * setExpanded is called.
     */
    private var expanded = false
    private var expandListener: HistoryAdapter.ButtonsExpandListener? = null
    private var mapClickListener: ((String) -> Unit)? = null
    private var payClickListener: ((id: String, payment: Payment) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_history_order_buttons, this)
        toggleView.setOnClickListener {
            // The listener receives the state after it has flipped.
            setExpanded(!expanded, true)
            expandListener?.onExpandChanged(expanded)
        }
        // Pay fires only when an order is bound and has a payment. The listener gets the order's
        // id and that payment.
        payView.setOnClickListener { order?.let { order -> order.payment?.let { payClickListener?.invoke(order.id, it) } } }
        // The map listener gets the pickup address's text. With no pickup address, the click does
        // nothing.
        mapView.setOnClickListener { order?.pickupAddress?.let { mapClickListener?.invoke(it.address) } }
    }

    fun bind(order: Order) {
        this.order = order
        // Paying is offered only while the payment is waiting and the order is not cancelled. An
        // order with no payment cannot be paid.
        val canPay = order.payment?.status == PaymentStatus.WAITING_FOR_PAYMENT && order.status != OrderStatus.STATUS_CANCELED
        payView.setVisible(canPay)
        mapView.setVisible(order.pickupAddress != null)
        // The whole view hides when neither button would show, for example a paid order with no
        // pickup address.
        setVisible(canPay || order.pickupAddress != null)
    }

    fun setExpandListener(listener: HistoryAdapter.ButtonsExpandListener?) {
        expandListener = listener
    }

    fun setMapClickListener(listener: ((String) -> Unit)?) {
        mapClickListener = listener
    }

    fun setPayClickListener(listener: ((id: String, payment: Payment) -> Unit)?) {
        payClickListener = listener
    }

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        this.expanded = expanded
        // The transition starts on the parent, so the card around these buttons animates its size
        // as well. With no ViewGroup parent, the change is instant.
        if (animate) (parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
        buttonsGroup.setVisible(expanded)
    }
}
