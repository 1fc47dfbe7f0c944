package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R.id.*
import com.norneno.data.dto.foods.Label
import m2.viewBy

class LabelItemView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Whether the label is selected is read from the TextView's isSelected, which this class never
     * sets itself.
     */
    private val labelText by viewBy<TextView>(list_item_label_text)

    var labelListener: ((label: Label?) -> Unit)? = null

    private var label: Label? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Tapping a selected label reports null, meaning the filter is cleared. Tapping an
        // unselected one reports the bound label, or null if bindLabel has not run yet.
        labelText.setOnClickListener { view ->
            when {
                view.isSelected -> {
                    labelListener?.invoke(null)
                }
                !view.isSelected -> {
                    labelListener?.invoke(label)
                }
            }
        }
    }

    fun bindLabel(label: Label) {
        this.label = label
        labelText.text = label.name
        labelText.setTextColor(label.getTextColorInt())
        // MULTIPLY tints the background drawable with the label's color, and alpha 200 of 255
        // leaves it slightly translucent. The drawable is made mutable first, so these changes stay
        // on this view's background and never reach others inflated from the same resource.
        val colorFilter = PorterDuffColorFilter(
                label.getBgColorInt(), PorterDuff.Mode.MULTIPLY)
        labelText.background.mutate().colorFilter = colorFilter
        labelText.background.alpha = 200
    }
}
