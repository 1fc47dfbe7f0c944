/*
 * Shows the basket total on a wrapped PrimaryButtonView as a prefix text followed by a formatted
 * money amount, and forwards the click listener and cost tag to that inner button. Callers set the
 * prefix through bindBasket or updateCost, and both hand this view to NumberAnimator.animateCost
 * as its CostDisplay target. The setCost overrides then format the amount and join it to the
 * prefix. Visibility changes are reported to visibleListener.
 */
package com.norneno.presentation.feature.menu.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.NorneNo.KorkinoVashiSushi.R.id.*
import com.norneno.presentation.base.view.PrimaryButtonView
import f2.BasketCalculator
import m2.MoneyFormatter
import m2.resourcePlural
import m2.resourceString
import m2.setVisible
import m2.viewBy
import n2.NumberAnimator
import q1.AppPreferences
import basket.Basket
import cost.CostDisplay

class BasketButtonView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), CostDisplay {


    private val button by viewBy<PrimaryButtonView>(custom_menu_basket_button)

    init {
        inflate(context, R.layout.custom_basket_menu_button, this)
    }

    var visibleListener: ((visible: Boolean) -> Unit)? = null

    private var textPrefix: String? = null

    /**
     * Reports every visibility change, so visibleListener receives true only for VISIBLE and false
     * for both INVISIBLE and GONE.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        visibleListener?.invoke(visibility == View.VISIBLE)
    }

    @SuppressLint("SetTextI18n")
    private fun setText(text: String) {
        // Until bindBasket or updateCost has set a prefix, cost updates leave the button text
        // unchanged.
        textPrefix?.also {
            button.text = "$it$text"
        }
    }

    override fun setCost(cost: Int) {
        super<CostDisplay>.setCost(cost)
        setText(MoneyFormatter.formatWholeCost(cost))
    }

    override fun setCost(cost: Double, round: Int) {
        super<CostDisplay>.setCost(cost, round)
        setText(MoneyFormatter.formatCost(cost, round, false))
    }


    fun updateCost(newCost: Double) {
        textPrefix = R.string.modifier_add_item.resourceString() + " "
        // For a cost of zero or below, both the animation's end callback and the direct call below
        // replace the amount with the add-to-basket text, so the animated amount does not remain
        // on the button.
        NumberAnimator.animateCost(this, newCost) { if (newCost <= 0) button.setText(R.string.modifier_add_basket_item.resourceString()) }
        if (newCost <= 0) {
            setButtonText(R.string.modifier_add_basket_item.resourceString())
        }
    }

    fun bindBasket(basket: Basket) {
        val orderingEnabled = !AppPreferences.GROUP_FUNCTIONS.isOrderingDisabled()
        // The button is shown only when the basket has products and ordering is not disabled,
        // while the listener below is told only whether the basket is non-empty.
        setVisible(!basket.isEmpty() && orderingEnabled)
        visibleListener?.invoke(!basket.isEmpty())
        val totalCount = basket.countProducts()
        val itemCount: String = R.string.plurals_product_count_few.resourcePlural(totalCount, totalCount)
        textPrefix = "${String.format(context.resources.getString(R.string.menu_in_basket), itemCount)} "
        // Delivery and discount are left out, so the button shows the plain product total.
        val newTotal = BasketCalculator.calculateTotal(basket, withDelivery = false, withDiscount = false)
        NumberAnimator.animateCost(this, newTotal)
    }

    fun setButtonText(text: String) {
        button.text = text
    }


    override var costTag: Any?
        get() = button.tag
        set(value) {
            button.tag = value
        }

    override fun setOnClickListener(l: OnClickListener?) {
        button.setOnClickListener(l)
    }
}
