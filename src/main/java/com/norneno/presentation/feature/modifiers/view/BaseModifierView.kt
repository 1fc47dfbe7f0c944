/*
 * An abstract card that shows one modifier's name and price and leaves the rest of its content to
 * subclasses. Subclasses set up their views in initViews once inflation finishes. bind then stores
 * the category, the modifier and the listener, sets the name and price, and calls bindContent
 * last. Subclasses can therefore read the lateinit fields safely from bindContent on.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.AttrRes

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

import m2.bindView
import m2.getString
import m2.setVisible
import price.formatting.setPrice

abstract class BaseModifierView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    protected val nameTextView by bindView<TextView>(R.id.modifiers_name)
    private val costTextView by bindView<CostTextView>(R.id.modifiers_cost)
    private val oldCostTextView by bindView<CostTextView>(R.id.modifiers_old_cost)
    val divider by bindView<View>(R.id.modifier_divider)

    var notifyListener: (() -> Unit)? = null
    // Reading this or categoryModifiers before bind has run throws
    // UninitializedPropertyAccessException.
    protected lateinit var modifier: Modifier
    var listener: ModifierListener? = null
    protected lateinit var categoryModifiers: CategoryModifiers

    protected abstract fun initViews()

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
        // The strike-through is OR-ed into the existing paint flags, so other flags are kept and
        // every old price shown is crossed out.
        oldCostTextView.paintFlags = oldCostTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun bind(
        food: Food,
        categoryModifiers: CategoryModifiers,
        modifier: Modifier,
        listener: ModifierListener
    ) {
        this.listener = listener
        this.categoryModifiers = categoryModifiers
        this.modifier = modifier
        nameTextView.text = modifier.name
        bindPrice(food, modifier)
        bindContent()
    }

    abstract fun bindContent()

    fun hidePrices() {
        costTextView.setVisible(false)
        oldCostTextView.setVisible(false)
    }

    fun showFreePrice() {
        costTextView.text = getString(R.string.general_free)
        oldCostTextView.setVisible(false)
    }

    // A non-positive price is shown as "free"; the old price only when it is higher
    private fun bindPrice(food: Food, modifier: Modifier) {
        // Only the current price depends on the food's chosen parameter; the old price is
        // calculated without it.
        val price = modifier.getCalculatedPrice(food.chosenParameter)
        val oldPrice = modifier.getCalculatedOldPrice()

        // For example, a price of 80 and an old price of 100 show 80 with 100 crossed out beside
        // it. A price of 0 and an old price of 50 show "free" and still show 50 crossed out.
        val differentPrice = oldPrice > price
        if (price <= 0.0) {
            costTextView.text = getString(R.string.general_free)
        } else {
            costTextView.setPrice(price)
        }

        oldCostTextView.setVisible(differentPrice)
        // The old price text is written even when the view is hidden, so it always matches the
        // last bound modifier.
        oldCostTextView.setPrice(oldPrice)
    }

    // Callbacks from modifier cards; the change callbacks carry an optional notifyListener to the
    // receiver along with the changed modifier.
    interface ModifierListener {
        fun onModifierClicked(modifier: Modifier)

        fun onCategoryModifiersChanged(
            categoryModifiers: CategoryModifiers,
            changedModifier: Modifier,
            notifyListener: (() -> Unit)?
        )

        fun onModifierChanged(changedModifier: Modifier, notifyListener: (() -> Unit)?)
    }
}
