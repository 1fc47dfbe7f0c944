/*
 * Renders one modifier in a category as a row with a plus/minus counter and an optional kcal
 * badge. bindContent turns the current counts into counter state. initViews wires the row tap, the
 * counter buttons and the badge to the inherited listener; none of these paths changes a count
 * itself, they only report the request. Adding goes through onCategoryModifiersChanged with the
 * whole category, and removing goes through onModifierChanged.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.base.BaseImageView
import f2.ModifiersCounter
import m2.bindView
import m2.dpToPx
import m2.getAccentColor
import m2.getThemeColor
import m2.setRoundBackground

/**
 * Modifier item with a counter to add or remove the modifier
 */
class ModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseModifierView(context, attrs, defStyleAttr) {

    /**
     * Get screen views
     */
    private val counterView: CounterView by bindView(R.id.modifier_item_add)
    private val modifiersKcalView: BaseImageView by bindView(R.id.modifiers_kcal_view)

    /**
     * Item view background color
     */
    @ColorInt
    private val backgroundColor = getThemeColor(context, R.attr.colorBackground)

    override fun bindContent() {
        // Plus stays enabled only while the category total is below its limit. For example, with
        // max 3 and 2 selected one more is allowed; with 3 selected plus is disabled even if this
        // modifier's own count is 0.
        val categoryModifiersMax = ModifiersCounter.getMaxCount(categoryModifiers)
        val categoryModifiersCurrentCount = ModifiersCounter.getSelectedCount(categoryModifiers)

        counterView.setPlusEnabled(categoryModifiersCurrentCount < categoryModifiersMax)
        counterView.setMinusEnabled(modifier.count > 0)
        counterView.count = modifier.count

        modifiersKcalView.visibility = if (modifier.ifMacros()) View.VISIBLE else View.GONE
    }

    override fun initViews() {
        // Item click: adds the modifier when none is chosen, removes it when one is
        setOnClickListener {
            // Tapping the row only toggles between 0 and 1. At a count of 2 or more the tap does
            // nothing, and the counter buttons must be used.
            when (counterView.count) {
                0 -> addModifier()
                1 -> removeModifier()
            }
        }

        counterView.listener = object : CounterView.CounterListener {
            override fun onIncrease() {
                addModifier()
            }

            override fun onDecrease() {
                removeModifier()
            }
        }

        /**
         * **Macros
         **/
        // Change kcal view background
        val kcalViewSize = dpToPx(context, 360)
        val kcalViewCorners = dpToPx(context, 8)

        // The badge gets a rounded, accent-colored background sized from 360dp with 8dp corners,
        // with a white-tinted kcal icon on top.
        modifiersKcalView.setRoundBackground(
            kcalViewSize,
            kcalViewCorners,
            false,
            getAccentColor(context)
        )
        modifiersKcalView.setImageResource(R.drawable.ic_kcal)
        modifiersKcalView.setColorFilter(Color.WHITE)
        // Tapping the badge reports onModifierClicked and leaves the count unchanged.
        modifiersKcalView.setOnClickListener {
            listener?.onModifierClicked(modifier)
        }
    }

    /**
     * On remove modifier
     */
    private fun removeModifier() {
        listener?.onModifierChanged(modifier, notifyListener)
    }

    /**
     * On modifier selected
     */
    private fun addModifier() {
        listener?.onCategoryModifiersChanged(categoryModifiers, modifier, notifyListener)
    }

}
