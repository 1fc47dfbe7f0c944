/*
 * Builds the order details screen inside infoGroup. showOrder clears the group, gets titled field
 * groups from HistoryDetailsMapper and adds one TitleListView per group. The basket group is
 * followed by item rows and a summary list, and the operation-history group by one
 * HistoryActionsView per action. showOrder then sets which of the feedback, cancel, pay and
 * reorder buttons are visible from the order status and payment status. showLoading and
 * hideLoading swap the progress view and the content, and the set methods attach caller-supplied
 * callbacks to the buttons.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderAction
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.payment.PaymentStatus
import com.norneno.data.dto.specialOffers.SpecialOfferTypeParser
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.titlelist.TitleListView
import f2.OrderStatusHelper
import ga.OrderJsonWriter
import inputfields.InputFieldKey
import m2.findViewLazy
import m2.formatBonuses
import m2.formatPrice
import m2.formatPriceInt
import m2.getString
import m2.hide
import m2.isEmptyOrNull
import m2.setVisible
import m2.show
import p4.HistoryDetailsMapper
import q1.AppPreferences
import r4.BasketItemViewHolder
import r4.HistoryDetailsView
import com.norneno.presentation.base.view.ProgressView

class HistoryDetailsViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), HistoryDetailsView {

    private val progressView by findViewLazy<ProgressView>(R.id.progress_view)
    private val mainGroup by findViewLazy<ScrollView>(R.id.history_details_group)
    private val infoGroup by findViewLazy<LinearLayout>(R.id.history_details_info_group)
    private val reorderView by findViewLazy<View>(R.id.history_details_reorder)
    private val writeFeedbackView by findViewLazy<View>(R.id.history_details_write_feedback)
    private val cancelView by findViewLazy<View>(R.id.history_details_cancel)
    private val payView by findViewLazy<View>(R.id.history_details_pay)

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Group titles are matched against the localized descriptions of BASKET and HISTORY_OPERATION,
     * so extra rows appear only when the mapper's title equals those strings exactly. Those rows
     * go into infoGroup right after the group's list, and groups appear in the map's iteration
     * order.
     */
    private fun addFieldGroups(fields: Map<String, List<InputFieldKey>>, order: Order) {
        val basketTitle = getString(PersonalFields.BASKET.getDescription())
        val historyActionsTitle = getString(PersonalFields.HISTORY_OPERATION.getDescription())
        fields.forEach { (groupTitle, groupFields) ->
            val titleListView = TitleListView(context)
            titleListView.setTitleAndItems(groupTitle, groupFields)
            infoGroup.addView(titleListView)
            when (groupTitle) {
                basketTitle -> addBasketItems(order)
                historyActionsTitle -> addActionViews(order.actions, titleListView)
            }
        }
    }

    /**
     * Regular items keep their order and come first, then items with any free-type offer are
     * merged and appended, then the summary list follows. For example, A (regular), B free with
     * count 1 and B free with count 2 sharing a hash give the rows A, then B with count 3.
     */
    private fun addBasketItems(order: Order) {
        println(OrderJsonWriter().toJson(order))
        val basketItems = ArrayList<CartOrderItem>()
        val freeItems = ArrayList<CartOrderItem>()
        order.cartOrder.items.forEach { cartOrderItem ->
            val isFree = cartOrderItem.offers?.any { SpecialOfferTypeParser.isFreeItem(it.type) } ?: false
            if (isFree) {
                freeItems.add(cartOrderItem)

            } else {
                basketItems.add(cartOrderItem)
            }
        }
        basketItems.addAll(freeItems.mergeFreeItems())
        basketItems.forEach { cartOrderItem ->
            val basketItemView = layoutInflater.inflate(R.layout.list_item_basket, infoGroup, false)
            BasketItemViewHolder(basketItemView).bind(cartOrderItem)
            infoGroup.addView(basketItemView)
        }
        addSummaryRows(order)
    }


    /**
     * A null or empty list hides the group's title list, so no empty heading is left. Otherwise
     * the action rows are added to infoGroup after that list, not inside it.
     */
    private fun addActionViews(actions: List<OrderAction>?, groupView: View) {
        if (actions.isEmptyOrNull()) {
            groupView.hide()
        } else {
            // Every action row shows the same mark before its status.
            val iconRes = R.drawable.ic_order_action
            actions?.forEach { action ->
                layoutInflater.inflate(R.layout.history_actions_view, infoGroup, false)
                    .apply {
                        // The cast holds only while the root of history_actions_view is a
                        // HistoryActionsView; any other root throws ClassCastException here.
                        this as HistoryActionsView
                        bindAction(action, iconRes)
                        infoGroup.addView(this)
                    }
            }
        }
    }

    /**
     * Adds a zero-width spacer of spacing_normal height, then an untitled list. Its rows come in
     * this order: item discount, pickup discount, delivery, total, bonus accrual, bonus
     * withdrawal. Each row is added only when its value is present and passes its check, so a zero
     * item discount is left out.
     */
    private fun addSummaryRows(order: Order) {
        val space = View(context)
        space.layoutParams = LinearLayout.LayoutParams(
            0, context.resources.getDimensionPixelSize(R.dimen.spacing_normal)
        )
        infoGroup.addView(space)

        val listView = TitleListView(context)
        val orderItems = ArrayList<OrderTitleModel>()
        order.cartOrder.discount?.items?.let {
            if (it > 0) {
                val title = TextDataModelName.ORDER_DISCOUNT
                orderItems.add(
                    OrderTitleModel(
                        title, getString(title.hintResId),
                        String.format(getString(R.string.discount_format), it)
                    )
                )
            }
        }
        order.cartOrder.discount?.pickup?.let { pickup ->
            val amount = pickup.amount
            if (amount?.isNotEmpty() == true) {
                val priceString = if (pickup.discountType == DiscountType.PERCENT) {
                    String.format(getString(R.string.discount_format), amount)
                } else {
                    amount.toDouble().formatPrice()
                }
                val title = TextDataModelName.ORDER_DISCOUNT_PICKUP
                orderItems.add(
                    OrderTitleModel(
                        title, getString(title.hintResId), priceString
                    )
                )
            }
        }

        // Delivery and total are shown whenever present, so a zero delivery price still gets a
        // row.
        order.cartOrder.delivery?.let {
            val title = TextDataModelName.ORDER_DELIVERY_PRICE
            orderItems.add(
                OrderTitleModel(
                    title, getString(title.hintResId), it.formatPriceInt()
                )
            )
        }

        order.total?.let {
            val title = TextDataModelName.ORDER_TOTAL
            orderItems.add(
                OrderTitleModel(
                    title, getString(title.hintResId), it.formatPrice()
                )
            )
        }

        val orderStatus = OrderStatusHelper.statusOf(order)
        // A missing accrual sum counts as 0 and skips the row. Missing bonus settings leave
        // accrual visible; only hideAccrual set to true hides it.
        val bonusesAccrual = order.cartOrder.bonuses?.accrual?.sum ?: 0.0
        val bonusesSettings = AppPreferences.bonusesSettings()
        val hideAccrual = bonusesSettings?.hideAccrual ?: false
        if (bonusesAccrual > 0 && !hideAccrual) {
            // The label follows the order status: not processed and canceled orders get their own
            // wording, and every other status gets the plain accrual text.
            val statusResId = when (orderStatus) {
                OrderStatus.STATUS_NOT_PROCESSED -> R.string.history_details_bonuses_accrual_status_not
                OrderStatus.STATUS_CANCELED -> R.string.history_details_bonuses_accrual_status_canceled
                else -> R.string.history_details_bonuses_accrual
            }
            val title = TextDataModelName.ORDER_BONUSES_ACCRUAL
            orderItems.add(
                OrderTitleModel(
                    title, getString(statusResId), bonusesAccrual.formatBonuses()
                )
            )
        }

        // Withdrawal uses the same status-based labels but ignores hideAccrual.
        val bonusesWithdraw = order.cartOrder.bonuses?.withdraw?.sum ?: 0.0
        if (bonusesWithdraw > 0) {
            val statusResId = when (orderStatus) {
                OrderStatus.STATUS_NOT_PROCESSED -> R.string.history_details_bonuses_withdraw_status_not
                OrderStatus.STATUS_CANCELED -> R.string.history_details_bonuses_withdraw_status_canceled
                else -> R.string.history_details_bonuses_withdraw
            }
            val title = TextDataModelName.ORDER_BONUSES_WITHDRAW
            orderItems.add(
                OrderTitleModel(
                    title, getString(statusResId), bonusesWithdraw.formatBonuses()
                )
            )
        }

        listView.setTitleAndItems(null, orderItems)
        infoGroup.addView(listView)
    }

    // Collapses free items with the same hash into one item carrying the summed count.
    private fun List<CartOrderItem>.mergeFreeItems(): ArrayList<CartOrderItem> {
        // The first pass sums count per hash. For B with count 1 and B with count 2 under hash h,
        // the map holds h to 3.
        val hashCountMap = mutableMapOf<String, Int>()
        forEach { cartOrderItem ->
            val hash = cartOrderItem.hashWithOfferId(isFree = false)
            hashCountMap[hash] = (hashCountMap[hash] ?: 0) + cartOrderItem.count
        }

        // The second pass keeps, for each hash, the first list element with that hash and
        // overwrites its count with the sum, so that item object itself is changed. The
        // insertion-ordered map keeps merged items in the order of their first appearance.
        val resultMap = mutableMapOf<String, CartOrderItem>()
        forEach { cartOrderItem ->
            val hash = cartOrderItem.hashWithOfferId(isFree = false)
            val existed = find { it.hashWithOfferId(isFree = false) == hash }
                ?: cartOrderItem.clone()
            existed.count = hashCountMap[hash] ?: 0
            resultMap[hash] = existed
        }
        return ArrayList(resultMap.values)
    }

    /**
     * Feedback is offered only when all of these hold: haveFeedback is exactly false, the order is
     * neither not processed nor canceled, and payment is not waiting (a null payment counts as
     * paid). The regional settings must also support feedback, and missing settings hide the
     * button.
     */
    private fun updateFeedbackVisibility(order: Order) {
        val isSupportFeedback =
            AppPreferences.regionalSettings()?.info?.options?.isSupportFeedback ?: false
        val status = OrderStatusHelper.statusOf(order)
        val hasFeedback = order.haveFeedback != false
        val isPaid = order.payment?.status != PaymentStatus.WAITING_FOR_PAYMENT
        val canLeaveFeedback = !hasFeedback
                && status != OrderStatus.STATUS_NOT_PROCESSED
                && status != OrderStatus.STATUS_CANCELED
                && isPaid && isSupportFeedback
        writeFeedbackView.setVisible(canLeaveFeedback)
    }

    override fun showLoading() {
        progressView.showProgress()
        mainGroup.hide()
        reorderView.hide()
    }

    /**
     * This shows reorderView unconditionally, so the payment-based choice made in showOrder holds
     * only if showOrder runs after this call.
     */
    override fun hideLoading() {
        progressView.hideProgress()
        mainGroup.show()
        reorderView.show()
    }

    override fun showOrder(order: Order) {
        // Clearing first keeps repeated calls from stacking a second copy of every row.
        infoGroup.removeAllViews()
        val fields = HistoryDetailsMapper.map(context, order)
        addFieldGroups(fields, order)
        updateFeedbackVisibility(order)

        val status = OrderStatusHelper.statusOf(order)
        // Cancel and pay show only while payment is waiting and the order is not canceled; reorder
        // shows in every other case. For example, a canceled order that is still waiting for
        // payment shows reorder and hides cancel and pay.
        val isWaitingForPayment = order.payment?.status == PaymentStatus.WAITING_FOR_PAYMENT
                && status != OrderStatus.STATUS_CANCELED

        cancelView.setVisible(isWaitingForPayment)
        payView.setVisible(isWaitingForPayment)
        reorderView.setVisible(!isWaitingForPayment)
    }

    /**
     * Each setter replaces the button's previous listener, ignores the clicked view and just runs
     * the action.
     */
    override fun setCancelClick(action: () -> Unit) {
        cancelView.setOnClickListener { action.invoke() }
    }

    override fun setPayClick(action: () -> Unit) {
        payView.setOnClickListener { action.invoke() }
    }

    override fun setRepeatClick(action: () -> Unit) {
        reorderView.setOnClickListener { action.invoke() }
    }

    override fun setWriteFeedback(action: () -> Unit) {
        writeFeedbackView.setOnClickListener { action.invoke() }
    }
}
