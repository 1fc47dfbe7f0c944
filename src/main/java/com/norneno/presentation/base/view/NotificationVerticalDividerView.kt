/*
 * Builds its row in code, with no layout file: a 24dp icon, a 1dp accent-coloured divider with 8dp
 * on each side, and a text that takes the remaining width. setIconRes runs through setDrawableRes
 * and then adds the primary-colour filter.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import m2.ThemeColors
import m2.dpToPx

/** A notice row: an icon, a vertical divider and a text. */
class NotificationVerticalDividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val iconView = ImageView(context)
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val space = context.dpToPx(8)
        addView(iconView, LayoutParams(context.dpToPx(24), context.dpToPx(24)))
        addView(View(context).apply { setBackgroundColor(ThemeColors.getAccentColor(context)) },
            LayoutParams(context.dpToPx(1), LayoutParams.MATCH_PARENT).apply { setMargins(space, 0, space, 0) })
        // Width 0 with weight 1 gives the text whatever the icon and divider leave, so long text
        // wraps instead of pushing them out.
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** An icon tinted as the app's icons are. */
    fun setIconRes(@DrawableRes icon: Int) {
        setDrawableRes(icon)
        // Must follow setDrawableRes, which clears any filter first.
        iconView.setColorFilter(ThemeColors.getPrimaryColor(context))
    }

    /** An icon in its own colours. */
    fun setDrawableRes(@DrawableRes icon: Int) {
        // Clearing first stops a tint left by an earlier setIconRes from colouring a drawable
        // meant to keep its own colours.
        iconView.clearColorFilter()
        iconView.setImageResource(icon)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
