package com.norneno.presentation.feature.basket.presenter

import a2.NorneNoController
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import basket.Basket
import branch.BranchRepository
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.domain.App
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.basket.view.BasketFooterView
import dialog.positiveButton
import f2.SpecialOfferManager
import m2.setVisible
import m2.showDialog
import navigation.NavigationHost
import navigation.Screens
import views.ProgressView2
import z3.PromoCodeActions

/**
 * Feeds the basket screen: its lines with counts and prices, the footer's totals and promo code,
 * and the checkout button, which waits while a promo code is typed but not applied.
 */
class BasketPresenter(private val root: View, private val host: NavigationHost) :
    PromoCodeActions.Listener, BasketFooterView.PromoStateListener {
    lateinit var basket: Basket
    lateinit var norneNoController: NorneNoController
    private lateinit var promoCodeActions: PromoCodeActions
    private val footer: BasketFooterView = root.findViewById(R.id.basket_footer)
    private val list: RecyclerView = root.findViewById(R.id.basket_recycler)
    private val checkout: View = root.findViewById(R.id.basket_checkout)
    private var promoTyped = false
    private val onChange = { show() }

    fun attach() {
        App.instance.getAppComponent().inject(this)
        promoCodeActions = PromoCodeActions(norneNoController, basket)
        val offers = SpecialOfferManager(basket).also { it.update(BranchRepository.getBranchData()?.specialOffers) }
        footer.bind(basket, this, offers, this)
        list.layoutManager = LinearLayoutManager(root.context)
        list.adapter = LinesAdapter()
        checkout.setOnClickListener { host.router.open(Screens.checkoutScreen(), false) }
        // The screen hears the basket only while it is shown, and shows it again on coming back.
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                basket.addListener(onChange)
                show()
            }

            override fun onViewDetachedFromWindow(v: View) = basket.removeListener(onChange)
        })
    }

    private fun show() {
        list.adapter?.notifyDataSetChanged()
        root.findViewById<View>(R.id.basket_empty).setVisible(basket.isEmpty())
        footer.setVisible(!basket.isEmpty())
        checkout.isEnabled = !basket.isEmpty() && !promoTyped
        footer.refresh()
    }

    override fun onPromoStateChanged(isNotEmpty: Boolean) {
        promoTyped = isNotEmpty
        checkout.isEnabled = !basket.isEmpty() && !promoTyped
    }

    override fun applyPromo(code: String, progressView: ProgressView2) {
        progressView.showProgress()
        promoCodeActions.apply(code, progressView::showDone) { message ->
            root.context.showDialog(message) { positiveButton {} }
        }
    }

    private inner class LinesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = basket.items().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_line, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val line = basket.items()[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.basket_line_name).text = line.food.name
            view.findViewById<TextView>(R.id.basket_line_parameter).text = line.parameter.description
            view.findViewById<TextView>(R.id.basket_line_count).text = view.context.getString(R.string.basket_line_count, line.count)
            view.findViewById<CostTextView>(R.id.basket_line_price).setCost(
                line.parameter.getCalculatedPriceFull(line.count, modifiersMultiplier = line.food.cartSettings?.modifiersMultiplier == true)
            )
        }
    }
}
