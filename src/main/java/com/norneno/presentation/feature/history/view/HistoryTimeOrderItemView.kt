/*
 * Shows one order in the history list: a countdown or fixed time-to-ready, the order time, status,
 * a prepayment marker and a delivery or pickup message. bind stores the order, its adapter
 * position and a position callback, then fills every view. updateTimer cancels any running timer
 * before deciding what to show. It runs on bind and again on attach, and detach cancels it, so a
 * recycled or off-screen row does not keep ticking. The listener setters pass each listener to
 * buttonsView and keep a copy that the getters return.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.PaymentStatus
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import f2.OrderStatusHelper
import l2.DateFormatter
import m2.string
import m2.view
import m4.HistoryAdapter
import p4.TimeTextFormatter
import q4.OrderCountDownTimer
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryTimeOrderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : ShadowRoundedView(context, attrs, defStyle) {

    private val timerView by view<TextView>(R.id.history_item_timer)
    private val timeMessageView by view<TextView>(R.id.history_item_time_message)
    private val dateView by view<TextView>(R.id.history_item_time_date)
    private val statusView by view<TextView>(R.id.history_item_time_status)
    private val prepaymentView by view<View>(R.id.history_item_time_prepayment)
    /**
     * In the layout editor a plain SimpleDateFormat is used instead of DateFormatter; both produce
     * the "HH:mm" text used in bind.
     */
    private val dateFormat = if (!isInEditMode) {
        DateFormatter("HH:mm", Locale.getDefault())
    } else {
        SimpleDateFormat("HH:mm", Locale.getDefault())
    }
    private val buttonsView by view<HistoryOrderButtonsView>(R.id.history_item_time_buttons)

    private var order: Order? = null

    private var countdownTimer: OrderCountDownTimer? = null
    /**
     * Adapter position saved at bind time and passed to positionListener when the countdown
     * finishes, so the owner knows which row to refresh.
     */
    private var position = 0
    private var positionListener: ((Int) -> Unit)? = null

    fun bind(
        order: Order,
        listener: (() -> Unit)?,
        updatePositionListener: ((Int) -> Unit)?,
        position: Int
    ) {
        this.order = order
        positionListener = updatePositionListener
        this.position = position

        // The click handler is installed even when listener is null, in which case a click does
        // nothing.
        setOnClickListener { listener?.invoke() }
        updateTimer()
        dateView.text = String.format(
            string(R.string.history_order_time),
            dateFormat.format(order.date)
        )
        statusView.text = string(R.string.history_order_status) + " " + OrderStatusHelper.statusText(order)
        // The marker shows only when the payment status is YES; an order with no payment hides it.
        prepaymentView.visibility = if (order.payment?.status != PaymentStatus.YES) View.GONE else View.VISIBLE
        buttonsView.bind(order)

        // A null pickupAddress is treated as a delivery order.
        timeMessageView.text =
            if(order.pickupAddress == null) string(R.string.history_order_time_delivery)
            else string(R.string.history_order_time_pickup)
    }

    private fun updateTimer() {
        // Without this cancel, rebinding the view to another order would leave the old timer
        // writing into timerView alongside the new one.
        countdownTimer?.cancel()
        order?.let { order ->
            if (OrderStatusHelper.isCountdown(order)) {
                val timer = OrderCountDownTimer(order)
                // Reports the position saved at bind time, so a rebind before the timer finishes
                // reports the new position.
                timer.onFinished { positionListener?.invoke(position) }
                timer.onTimeTick { timeStr, _ -> timerView.text = timeStr }
                countdownTimer = timer
                timer.start()
            } else {
                // Orders that have no countdown get their minutesToDone formatted once, with no
                // ticking.
                timerView.text = TimeTextFormatter.format(order.minutesToDone)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts a fresh timer because detaching cancelled the old one; before the first bind the
        // order is null and nothing happens.
        updateTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countdownTimer?.cancel()
    }

    fun setExpandListener(value: HistoryAdapter.ButtonsExpandListener?) {
        expandListener = value
        buttonsView.setExpandListener(value)
    }

    fun setMapClickListener(value: ((String) -> Unit)?) {
        mapClickListener = value
        buttonsView.setMapClickListener(value)
    }

    fun setPayClickListener(value: ((id: String, payment: Payment) -> Unit)?) {
        payClickListener = value
        buttonsView.setPayClickListener(value)
    }

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        buttonsView.setExpanded(expanded, animate)
    }

    fun getExpandListener(): HistoryAdapter.ButtonsExpandListener? = expandListener

    fun getMapClickListener(): ((String) -> Unit)? = mapClickListener

    fun getPayClickListener(): ((String, Payment) -> Unit)? = payClickListener

    /**
     * Kept only so the getters can return the same listeners that were passed to buttonsView.
     */
    private var expandListener: HistoryAdapter.ButtonsExpandListener? = null
    private var mapClickListener: ((String) -> Unit)? = null
    private var payClickListener: ((String, Payment) -> Unit)? = null
}
