package com.norneno.presentation.feature.main.view.navBar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import m2.ThemeColors
import navbar.BottomNavigationItem

/** The bottom bar: one tab per BottomNavigationItem, the selected one in the primary colour. */
class BottomNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private var listener: ((BottomNavigationItem) -> Unit)? = null
    private var basket: Basket? = null
    /**
     * Tabs follow the enum's order. Equal weights split the width evenly.
     */
    private val tabs = BottomNavigationItem.values().associateWith { item ->
        TextView(context).apply {
            setText(item.title)
            gravity = Gravity.CENTER
            textSize = 11f
            maxLines = 1
            // The padding is in pixels, not dp.
            setPadding(0, 16, 0, 16)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_left_menu_item, 0, 0)
            // The empty state set matches any state, so it must come last. Unselected tabs are
            // dark grey.
            val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
            setTextColor(ColorStateList(states, intArrayOf(ThemeColors.getPrimaryColor(context), Color.DKGRAY)))
            setOnClickListener { listener?.invoke(item) }
            addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setListener(listener: ((BottomNavigationItem) -> Unit)?) {
        this.listener = listener
    }

    /** Marks the tab of [type]; none when no tab stands for it. */
    fun selectItem(type: MenuTypeItem) {
        tabs.forEach { (item, tab) -> tab.isSelected = item.type == type }
    }

    /** Slides the bar down out of sight. */
    fun collapse() {
        // Moves by the bar's current height. Before layout that height is 0, so the bar stays put.
        animate().translationY(height.toFloat()).start()
    }

    fun setBasket(basket: Basket) {
        this.basket = basket
    }

    /** Shows the basket's number of pieces on its tab, nothing when it is empty. */
    fun updateBasket() {
        val count = basket?.countProducts() ?: 0
        // A count of 3 appends " (3)" to the title. With no basket set, the count is 0.
        tabs[BottomNavigationItem.BASKET]?.text = context.getString(BottomNavigationItem.BASKET.title) + if (count > 0) " ($count)" else ""
    }
}
