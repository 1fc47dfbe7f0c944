package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors
import q1.AppConfig

/** Two tabs, delivery and pickup; the chosen one (AppConfig.isPickup) is filled with the primary colour. */
class PickupDeliverySwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    enum class Mode { DELIVERY, PICKUP }

    private var openListener: ((Mode, Boolean) -> Unit)? = null
    /**
     * mapOf and mapValues keep insertion order, so delivery is always the first (left) tab.
     */
    private val tabs = mapOf(Mode.DELIVERY to R.string.info_delivery, Mode.PICKUP to R.string.info_pickup).mapValues { (mode, title) ->
        TextView(context).apply {
            setText(title)
            gravity = Gravity.CENTER
            // Padding is in raw pixels, not dp.
            setPadding(0, 24, 0, 24)
            // The mode is read from AppConfig at tap time; the view changes nothing itself, so the
            // listener must switch the mode and call updateState().
            setOnClickListener { openListener?.invoke(mode, mode != currentMode()) }
        }
    }

    private fun currentMode() = if (AppConfig.isPickup()) Mode.PICKUP else Mode.DELIVERY

    /** Adds the tabs and marks the current mode. */
    fun setup() {
        // The tabs keep their parent, so adding them again without removing them first would
        // throw.
        removeAllViews()
        tabs.values.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        updateState()
    }

    /** [listener] hears the tapped tab's mode and whether it differs from the current one. */
    fun setOpenListener(listener: (Mode, Boolean) -> Unit) {
        openListener = listener
    }

    fun updateState() {
        // Reads AppConfig on every call; call it after the mode changes.
        tabs.forEach { (mode, tab) ->
            val chosen = mode == currentMode()
            tab.setBackgroundColor(if (chosen) ThemeColors.getPrimaryColor(context) else Color.TRANSPARENT)
            tab.setTextColor(if (chosen) Color.WHITE else Color.DKGRAY)
        }
    }
}
