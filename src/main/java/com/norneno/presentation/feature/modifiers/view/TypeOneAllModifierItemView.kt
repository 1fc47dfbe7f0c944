/*
 * Renders one modifier of a multiple-choice category as a checkbox row with an optional kcal
 * badge. bindContent derives the selected look from the modifier's count. A row tap flips the
 * selection locally, then reports it: selecting goes to onCategoryModifiersChanged with the whole
 * category, and deselecting goes to onModifierChanged.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.CheckView
import com.norneno.presentation.base.view.base.BaseImageView
import m2.animateClick
import m2.bindView
import m2.dpToPx
import m2.getAccentColor
import m2.setRoundBackground

/**
 * Open modifier item for
 * Multi chooses modifier
 */
class TypeOneAllModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : BaseModifierView(context, attrs, defStyleAttr) {

    /**
     * Get screen views
     */
    private val selectedView: CheckView by bindView(R.id.checkbox_choose_modifier)
    private val modifierKcalView: BaseImageView by bindView(R.id.modifier_kcal_view)

    /**
     * Set selected state
     */
    private fun setSelectedState(enable: Boolean) {
        // Keeps the row and the checkbox selection in step, so both show the same state.
        isSelected = enable
        selectedView.isSelected = enable
    }

    /**
     * Notify click on this view
     * to choose this modifier
     */
    private fun notifySelection(isChecked: Boolean) = when(isChecked) {
        true -> listener?.onCategoryModifiersChanged(categoryModifiers, modifier, notifyListener)
        else -> listener?.onModifierChanged(modifier, notifyListener)
    }

    override fun bindContent() {
        val modifierCount = modifier.count

        // Unselected rows dim the checkbox to 40% opacity. Any count above 0 counts as selected,
        // so a count of 2 shows fully opaque and checked.
        selectedView.alpha = when(modifier.count > 0) {
            true -> 1f
            else -> 0.4f
        }

        setSelectedState(modifierCount != 0)
        modifierKcalView.visibility = if (modifier.ifMacros()) View.VISIBLE else View.GONE
    }

    override fun initViews() {
        // Modifier select listener
        setOnClickListener {
            selectedView.animateClick()

            // Selection is flipped here before the listener hears of it, so the UI changes at
            // once.
            val modifierState = isSelected.not()
            setSelectedState(modifierState)

            // it is this row, so it.isSelected is the state just set. setSelectedState must run
            // first, or the opposite request would be sent.
            notifySelection(it.isSelected)
        }

        /**
         * **Macros
         */
        // Change kcal view background
        val kcalViewSize = dpToPx(context, 360)
        val kcalViewCorners = dpToPx(context, 8)

        modifierKcalView.setRoundBackground(
            kcalViewSize,
            kcalViewCorners,
            false,
            getAccentColor(context)
        )
        modifierKcalView.setImageResource(R.drawable.ic_kcal)
        modifierKcalView.setColorFilter(Color.WHITE)
        modifierKcalView.setOnClickListener {
            listener?.onModifierClicked(modifier)
        }
    }

}
