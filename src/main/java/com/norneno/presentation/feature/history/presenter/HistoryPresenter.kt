/*
 * attach injects the controller, puts the adapter on the list and loads each time the screen is
 * attached to a window. load walks the pages recursively. Each answer's orders are appended to
 * those gathered so far, and while the server returns a cursor the next page is requested. Only
 * the final answer hides the progress and hands the whole list to the adapter. Paying from a card
 * calls the server and then reloads from the first page.
 */
package com.norneno.presentation.feature.history.presenter

import a2.NorneNoController
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.request.OrderActionRequest
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.App
import com.norneno.presentation.base.view.ProgressView
import m2.router
import m2.setVisible
import m4.HistoryAdapter
import navigation.Screens
import u2.ScreenFactory
import x1.CallbackBuilder
import z1.PageRequest

/** Feeds the order history from the server, page by page, each time the list shows; a tap opens the order. */
class HistoryPresenter(private val view: View) {
    lateinit var norneNoController: NorneNoController
    private val progressView: ProgressView = view.findViewById(R.id.progress_view)
    private val emptyView: View = view.findViewById(R.id.history_empty)
    /**
     * Card callbacks. A tap opens the order's details. Pay ignores the payment and sends only the
     * id. The map opens a ScreenFactory screen with select off.
     */
    private val adapter = HistoryAdapter(
        onClick = { view.router().open(Screens.orderDetailsScreen(it), false) },
        onPay = { id, _ -> pay(id) },
        onMap = { view.router().open(ScreenFactory.create(select = false), false) },
    )

    fun attach() {
        App.instance.getAppComponent().inject(this)
        view.findViewById<RecyclerView>(R.id.history_list).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        // The router shows the list again after the details, where the order may have changed.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Each attach starts again from the first page with nothing gathered, so the list is
            // rebuilt rather than appended to.
            override fun onViewAttachedToWindow(v: View) = load(null, emptyList())

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }

    /**
     * A null cursor asks for the first page. loaded holds the orders from pages already fetched.
     */
    private fun load(cursor: String?, loaded: List<Order>) {
        progressView.show()
        norneNoController.execute(PageRequest(cursor, PAGE), CallbackBuilder<OrderHistoryResponse>().apply {
            onSuccess {
                // With PAGE 20 and 45 orders, successive calls gather 20, then 40, then 45. If the
                // third answer has no cursor, all 45 are shown.
                val orders = loaded + it.orders.orEmpty()
                // The progress stays visible between pages and is hidden only once no cursor comes
                // back.
                if (it.cursor != null) return@onSuccess load(it.cursor, orders)
                progressView.hide()
                adapter.setOrders(orders)
                emptyView.setVisible(orders.isEmpty())
            }
            // A failed page drops the orders gathered so far and leaves the adapter as it was. The
            // error is only logged to Crashlytics.
            onError {
                progressView.hide()
                CrashlyticsManager.logThrowable(it)
            }
        })
    }

    private fun pay(id: String) {
        norneNoController.execute(OrderActionRequest("pay", id), CallbackBuilder<Order>().apply {
            // A successful payment reloads every page so the list reflects the server's state. A
            // failure is only logged.
            onSuccess { load(null, emptyList()) }
            onError(CrashlyticsManager::logThrowable)
        })
    }

    private companion object {
        /**
         * Number of orders requested per page.
         */
        const val PAGE = 20
    }
}
