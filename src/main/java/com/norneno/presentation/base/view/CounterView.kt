/*
 * Quantity stepper that inflates one layout holding a horizontal and a vertical variant, shows the
 * one matching its orientation, and binds that variant's plus, minus and count views to the public
 * fields. Taps never change count themselves; they only call listener, and the shown number
 * changes only when a caller assigns count. In horizontal mode the counter can be swapped for a
 * basket button.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.cardview.widget.CardView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import k6.ShapeDrawableFactory
import m2.ThemeColors
import m2.ViewUtils

class CounterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface CounterListener {
        fun onIncrease()

        fun onDecrease()
    }

    /**
     * The initial 0 is stored without running the setter, so the count text keeps the layout's own
     * text until the first assignment.
     */
    var count: Int = 0
        set(count) {
            field = count
            countView.setText(count.toString())
        }
    var listener: CounterListener? = null
    private var basketVisible: Boolean = false


    /**
     * None of these is read before init has inflated the layout into this view.
     */
    private val counterCountHorizontal: BaseTextView by ViewUtils.lazyView(this, R.id.counterCountHorizontal)
    private val counterCountVertical: BaseTextView by ViewUtils.lazyView(this, R.id.counterCountVertical)
    private val counterGroupHorizontalLinear: LinearLayout by ViewUtils.lazyView(this, R.id.counterGroupHorizontalLinear)
    private val counterBasket: BaseTextView by ViewUtils.lazyView(this, R.id.counterBasket)
    private val counterGroupHorizontal: RelativeLayout by ViewUtils.lazyView(this, R.id.counterGroupHorizontal)
    private val counterGroupVertical: LinearLayout by ViewUtils.lazyView(this, R.id.counterGroupVertical)
    private val counterPlusHorizontalContainer: CardView by ViewUtils.lazyView(this, R.id.counterPlusHorizontalContainer)
    private val counterPlusHorizontal: BaseImageView by ViewUtils.lazyView(this, R.id.counterPlusHorizontal)
    private val counterMinusHorizontalContainer: CardView by ViewUtils.lazyView(this, R.id.counterMinusHorizontalContainer)
    private val counterMinusHorizontal: BaseImageView by ViewUtils.lazyView(this, R.id.counterMinusHorizontal)
    private val counterPlusVerticalContainer: CardView by ViewUtils.lazyView(this, R.id.counterPlusVerticalContainer)
    private val counterPlusVertical: BaseImageView by ViewUtils.lazyView(this, R.id.counterPlusVertical)
    private val counterMinusVerticalContainer: CardView by ViewUtils.lazyView(this, R.id.counterMinusVerticalContainer)
    private val counterMinusVertical: BaseImageView by ViewUtils.lazyView(this, R.id.counterMinusVertical)

    /**
     * Only controls the click animation on the plus and minus buttons; notifications to listener
     * happen either way.
     */
    var enableAnimations: Boolean = true

    /**
     * Assigned once in init to the views of whichever variant is visible, so outside code always
     * reaches the active buttons.
     */
    val plusViewContainer: View
    val minusViewContainer: View
    val countView: TextView

    init {
        inflate(context, R.layout.custom_counter_layout, this)

        // orientation is already set from the XML attributes by the LinearLayout constructor, and
        // it defaults to HORIZONTAL when none is given.
        ViewUtils.setVisible(
            counterGroupHorizontal, orientation == HORIZONTAL
        )
        ViewUtils.setVisible(
            counterGroupVertical, orientation == VERTICAL
        )

        val plusView: ImageView
        val minusView: ImageView

        if (orientation == HORIZONTAL) {
            plusView = counterPlusHorizontal
            plusViewContainer = counterPlusHorizontalContainer
            minusView = counterMinusHorizontal
            minusViewContainer = counterMinusHorizontalContainer
            countView = counterCountHorizontal
        } else {
            plusView = counterPlusVertical
            plusViewContainer = counterPlusVerticalContainer
            minusView = counterMinusVertical
            minusViewContainer = counterMinusVerticalContainer
            countView = counterCountVertical
        }
       // MULTIPLY tints both icons with the theme's colorButtonText on top of their drawables.
       val iconColor = ThemeColors.themeColor(context, R.attr.colorButtonText)
        plusView.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        minusView.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)

        // Both button containers get the same background, built from the theme's primary color.
        plusViewContainer.background = ShapeDrawableFactory.roundedDrawable(ThemeColors.primaryColor(context),100f)
        minusViewContainer.background = ShapeDrawableFactory.roundedDrawable(ThemeColors.primaryColor(context),100f)

        // The count is capped at 99, so the plus button stops notifying there
        plusViewContainer.setOnClickListener { v ->
            if (enableAnimations) ViewUtils.animateClick(v)
            if (count < 99) listener?.onIncrease()
        }
        minusViewContainer.setOnClickListener { v ->
            if (enableAnimations) ViewUtils.animateClick(v)
            // There is no lower bound here, so an owner that must stop at zero disables this
            // button with setMinusEnabled, since a disabled view delivers no clicks.
            listener?.onDecrease()
        }

    }

    /**
     * Disabling fades the minus button and the count text to 40% opacity, while setPlusEnabled
     * fades only its own button.
     */
    fun setMinusEnabled(enable: Boolean) {
        minusViewContainer.setAlpha(if (enable) 1.0f else 0.4f)
        minusViewContainer.setEnabled(enable)
        countView.setAlpha(if (enable) 1.0f else 0.4f)
    }

    fun setPlusEnabled(enable: Boolean) {
        plusViewContainer.setAlpha(if (enable) 1.0f else 0.4f)
        plusViewContainer.setEnabled(enable)
    }

    // Only the horizontal layout can swap the counter for a basket button
    fun setBasketVisible(show: Boolean) {
        if (orientation != HORIZONTAL) {
            return
        }
        basketVisible = show

        if (basketVisible) {
            ViewUtils.hideView(counterGroupHorizontalLinear)
            ViewUtils.showView(counterBasket)
            // Basket taps notify onIncrease with no count check and no click animation.
            counterBasket.setOnClickListener { listener?.onIncrease() }
        } else {
            ViewUtils.showView(counterGroupHorizontalLinear)
            ViewUtils.collapseView(counterBasket)
        }
    }

}
