/*
 * Renders one modifier of a single-choice category as a radio-style row with an optional kcal
 * badge. Its flow matches the checkbox row: bindContent sets the look from the modifier's count,
 * and a tap flips the selection and reports it. Selection goes to onCategoryModifiersChanged with
 * the whole category, and deselection goes to onModifierChanged. Tapping the kcal badge reports
 * onModifierClicked.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.CheckAimView
import com.norneno.presentation.base.view.base.BaseImageView
import m2.animateClick
import m2.bindView
import m2.dpToPx
import m2.getAccentColor
import m2.getThemeColor
import m2.setRoundBackground

/**
 * Open modifier item for
 * single chooses modifier
 */
class TypeOneModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : BaseModifierView(context, attrs, defStyleAttr) {

    /**
     * Get screen views
     */
    private val selectedView: CheckAimView by bindView(R.id.radiobutton_choose_modifier)
    private val modifiersKcalView: BaseImageView by bindView(R.id.modifiers_kcal_view)

    /**
     * Item view background color
     */
    @ColorInt
    private val backgroundColor = getThemeColor(context, R.attr.colorBackground)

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

        // The radio mark is drawn at 40% opacity while the count is 0 and fully opaque for any
        // positive count.
        selectedView.alpha = when(modifier.count > 0) {
            true -> 1f
            else -> 0.4f
        }

        setSelectedState(modifierCount != 0)
        modifiersKcalView.visibility = if (modifier.ifMacros()) View.VISIBLE else View.GONE
    }

    override fun initViews() {
        // Modifier select listener
        setOnClickListener {
            selectedView.animateClick()

            val modifierState = isSelected.not()
            setSelectedState(modifierState)

            // it is this row, so it.isSelected holds the value set just above. A tap on a row that
            // is already chosen therefore sends the deselect request.
            notifySelection(it.isSelected)
        }

        /**
         * **Macros
         */
        // Change kcal view background
        val kcalViewSize = dpToPx(context, 360)
        val kcalViewCorners = dpToPx(context, 8)

        modifiersKcalView.setRoundBackground(
            kcalViewSize,
            kcalViewCorners,
            false,
                getAccentColor(context)
        )
        modifiersKcalView.setImageResource(R.drawable.ic_kcal)
        modifiersKcalView.setColorFilter(Color.WHITE)
        modifiersKcalView.setOnClickListener {
            listener?.onModifierClicked(modifier)
        }
    }

    /**
     * Set selected state
     */
    private fun setSelectedState(enable: Boolean) {
        // Only this row's selected flag is set here; the radio mark itself is not touched, and its
        // look changes through the alpha set in bindContent.
        isSelected = enable
    }
}
