/*
 * Drives the payment page: load hands the URL and this presenter to the web view, which reports
 * progress and the outcome back through PaymentListener. Both outcomes go to
 * CheckoutPresenter.finish, which opens the order history with a paid or failed message. Callbacks
 * can only come after load has passed this presenter to the web view.
 */
package com.norneno.presentation.feature.webpayment.presenter

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.payment.UrlBack
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.personalinfo.presenter.CheckoutPresenter
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import m2.setVisible
import navigation.NavigationHost

/** Shows an order's payment page; its success or fail page closes it and tells how it went. */
class WebPaymentPresenter(private val root: View, private val host: NavigationHost) : NorneNoWebView.PaymentListener {
    private val webView: NorneNoWebView = root.findViewById(R.id.web_payment_view)
    private val progress: ProgressBar = root.findViewById(R.id.web_payment_progress)

    fun load(url: String, urlBack: UrlBack?) {
        // Leaving through the toolbar's back arrow counts as a failed payment, so the user still
        // lands on the order history with a message.
        root.findViewById<FSToolbar>(R.id.web_payment_toolbar).navigationClickListener = { onFailure() }
        // A missing UrlBack is replaced with a default one, so the web view always gets a value.
        webView.loadWithPostBack(url, urlBack ?: UrlBack(), this)
    }

    override fun onStart() = progress.setVisible(true)

    override fun onSuccess() = CheckoutPresenter.finish(host, root.context, R.string.order_paid)

    override fun onFailure() = CheckoutPresenter.finish(host, root.context, R.string.order_payment_failed)

    override fun onProgressChanged(progress: Int) {
        // The bar hides once loading reaches 100: at 40 it shows 40, and at 100 it disappears.
        this.progress.progress = progress
        this.progress.setVisible(progress < 100)
    }

    override fun onExternalIntent(intent: Intent) = root.context.startActivity(intent)
}
