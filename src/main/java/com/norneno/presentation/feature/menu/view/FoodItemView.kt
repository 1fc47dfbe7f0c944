/*
 * Renders one Food as a menu card with its name, description, image, labels, parameter choice,
 * prices, basket counter, macros button and favourite button. bind stores the food together with
 * the listener, basket, favourite flag and basket mode, then calls updateAll, which redraws every
 * part from that stored state. Later taps on the counter, parameter picker or favourite button
 * change the same Food object or flags and re-run only the affected update methods. Type decides
 * whether the counter shows basket counts (MENU) or edits food.modifierCount on the card itself
 * (MODIFIERS). Layout orientation follows the device configuration: it is applied on inflation, on
 * attach and on each configuration change.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Macros
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import g1.EventTracker

import m2.bindView
import m2.dimensionPx
import m2.getColorFromAttr
import m2.getColorOnBackground
import m2.getDimen
import m2.getScreenRotation
import m2.hide
import m2.setRoundedBackground
import m2.spToPx
import m2.visible

import n2.NumberAnimator
import o2.BaseActivity
import basket.Basket
import w2.CostFormatter
import menuadapter.LabelAdapter
import dc.VectorIcon
import e5.ImageViewer
import g5.ScreenMetrics
import decoration.SpacingItemDecoration

/**
 * Every child view is looked up by id from the inflated layout. The click handlers are attached
 * once in onFinishInflate and read food, type and listener only when a tap happens, so rebinding
 * never needs to attach them again.
 */
class FoodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {
    /**
     * Host callbacks. addFavorite and removeFavorite return whether the change succeeded, and the
     * card flips its favourite state only when the result is true. The counter and modifier
     * callbacks pass the current food, which can be null.
     */
    interface Listener {
        fun addFavorite(food: Food): Boolean
        fun removeFavorite(id : Int) : Boolean
        fun onMacrosClicked(macros: Macros)
        fun onCounterIncreased(food: Food?)
        fun onCounterDecreased(food: Food?)
        fun onModifierClicked(food: Food?)
    }

    /**
     * Sent through changeListener after a change on the card itself: COUNTER for modifier count
     * changes and for a parameter choice in MODIFIERS type, and FAVOURITE after a successful
     * favourite toggle.
     */
    enum class ChangeEvent { COUNTER, FAVOURITE }

    /**
     * bind replaces this on every call, and its default argument is null, so binding without a
     * listener clears the previous one.
     */
    var listener: Listener? = null

    private val container: LinearLayout by bindView(R.id.food_item_menu_container)

    private val imageContainer: FrameLayout by bindView(R.id.food_item_menu_image_container)

    private val nameTextView: TextView by bindView(R.id.food_item_menu_name)

    private val descriptionTextView: TextView by bindView(R.id.food_item_menu_description)

    private val labelRecycler: RecyclerView by bindView(R.id.food_item_menu_label_container)

    private val parameterAloneView: BaseTextView by bindView(R.id.food_item_menu_parameter_alone)

    private val parameterView: ParameterView by bindView(R.id.food_item_menu_parameter)

    private val priceTextView: CostTextView by bindView(R.id.food_item_menu_price)

    private val oldPriceTextView: CostTextView by bindView(R.id.food_item_menu_old_price)

    private val imageView: WebImageView by bindView(R.id.food_item_menu_image)

    private val counterView: CounterView by bindView(R.id.food_item_counter)

    private val favorite: ImageView by bindView(R.id.food_item_favorite)

    private val macros: ImageView by bindView(R.id.food_item_macros)

    private val footer: LinearLayout by bindView(R.id.child_footer)

    /**
     * Holds a LinearLayout orientation constant, not a Configuration one, so applyOrientation
     * converts before comparing against it.
     */
    private val currentOrientation: Int
        get() = container.orientation

    private val iconColor = Color.parseColor("#B2BBBD")
    private val backgroundColor = context.getColorFromAttr(R.attr.colorBackground)
    /**
     * Built on first use. The selected and unselected icons share the background path colour and
     * differ only in the main path colour. A path that getPathByName cannot find is skipped.
     */
    private val iconFavoriteSelected by lazy {
        VectorIcon(context, R.drawable.ic_favorite).apply {
            this.getPathByName("path_favorite")?.setFillColor(context.getColorOnBackground())
            this.getPathByName("path_favorite_background")?.setFillColor(backgroundColor)
        }
    }
    private val iconFavoriteUnselected by lazy {
        VectorIcon(context, R.drawable.ic_favorite).apply {
            this.getPathByName("path_favorite")?.setFillColor(iconColor)
            this.getPathByName("path_favorite_background")?.setFillColor(backgroundColor)
        }
    }
    /**
     * itemSpacing is used by the label decoration. bigSpacing and halfMargin are the margins that
     * applyType sets.
     */
    private val itemSpacing = dimensionPx(R.dimen.padding_little)
    private val bigSpacing = context.getDimen(R.dimen.spacing_big)
    private val halfMargin = context.getDimen(R.dimen.half_margin)
    /**
     * This is the caller's Food instance. The card writes modifierCount, chosenParameter,
     * chosenParameterPosition and parameterCount directly on it, so anyone holding the same
     * reference sees those changes.
     */
    private var food: Food? = null
    /**
     * In basket mode, parameters are always shown as plain text for the chosen position.
     */
    private var forBasket: Boolean = false
    private var basket: Basket? = null
    private var isFavorite: Boolean = false
    /**
     * Combined with food.isOnlyInforming() in updateFooterVisibility.
     */
    private var footerEnabled: Boolean = true
    var changeListener: ((ChangeEvent) -> Unit)? = null
    private var labelAdapter: LabelAdapter? = null
    /**
     * Called only after a parameter is chosen in MODIFIERS type.
     */
    var needRedrawParametersListener : (() -> Unit)? = null
    /**
     * bind, updateCounter and updateFavoriteIcon all read this value, so call applyType before
     * bind.
     */
    var type: Type = Type.MENU

    /**
     * All fields are stored before updateAll runs, because every update method reads them.
     */
    fun bind(
        food: Food,
        listener: Listener? = null,
        isFavorite: Boolean = false,
        basket: Basket? = null,
        forBasket: Boolean = false
    ) {
        this.food = food
        // A modifier item always starts with at least one piece
        if (type == Type.MODIFIERS && food.modifierCount < 1) {
            food.modifierCount = 1
        }
        this.listener = listener
        this.basket = basket
        this.isFavorite = isFavorite
        this.forBasket = forBasket
        // Macros visibility is set only here. A later parameter change does not show or hide the
        // macros button.
        macros.visibility = if (food.chosenParameter.ifMacros()) View.VISIBLE else View.GONE
        updateAll()
    }

    fun setFooterEnabled(state: Boolean) {
        footerEnabled = state
        updateFooterVisibility()
    }

    /**
     * A null orientation, which comes from a null configuration, does nothing. The layout is
     * rebuilt only when the converted orientation differs from the container's, or when bindView
     * forces it.
     */
    private fun applyOrientation(orientation: Int?, bindView: Boolean = false) {
        orientation ?: return

        val containerOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.HORIZONTAL
        } else {
            LinearLayout.VERTICAL
        }
        val screenRotation = context.getScreenRotation()

        if (currentOrientation != containerOrientation || bindView) {
            // Horizontal layout with a fixed-size image; otherwise the image spans the width
            val layoutParams: LinearLayout.LayoutParams
            // The fixed square image is used only in landscape, and only when the screen is turned
            // either way (ROTATION_90 or ROTATION_270) or the card shows a modifier. Every other
            // case falls back to a full-width image at 40% of the screen height. For example, a
            // 2000 px tall screen gives an 800 px image.
            if (containerOrientation == LinearLayout.HORIZONTAL && (screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270 || type == Type.MODIFIERS)) {
                val imageSize =
                    context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
                layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
                container.orientation = LinearLayout.HORIZONTAL
            } else {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (ScreenMetrics.screenHeight() * 0.4f).toInt()
                )
                container.orientation = LinearLayout.VERTICAL
            }
            // updateImage runs after the resize because it picks the landscape or portrait image
            // from the new container orientation.
            imageContainer.layoutParams = layoutParams

            updateImage()
            updateParameters()
        }
    }

    /**
     * Sets only the type and the margins, and does not redraw the bound content. MENU passes
     * bigSpacing as the first and last margin and zero for the other two. MODIFIERS pairs
     * bigSpacing with halfMargin.
     */
    fun applyType(type: Type) {
        this.type = type
        when (type) {
            Type.MENU -> setContentMargins(bigSpacing, 0, 0, bigSpacing)
            Type.MODIFIERS -> setContentMargins(bigSpacing, halfMargin, bigSpacing, halfMargin)
        }
    }

    /**
     * On a full refresh, prices are shown without animation.
     */
    fun updateAll() {
        descriptionTextView.text = food?.description
        nameTextView.text = food?.name
        updateFavoriteIcon()
        updateCounter()
        updateParameters()
        updatePrices(false)
        updateLabels()
        updateImage()
        updateFooterVisibility()
    }

    /**
     * Not forced, so the layout changes only if the orientation at attach time differs from the
     * container's current one.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyOrientation(container.resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig?.orientation)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        imageView.setOnClickListener {
            // The tap is ignored when there is no original image or the context is not a
            // BaseActivity. The open is tracked only when the viewer actually opens.
            val originalImage = food?.image?.originalImage ?: return@setOnClickListener
            val activity = context as? BaseActivity ?: return@setOnClickListener
            EventTracker.trackImageOpened()
            ImageViewer(
                activity.supportFragmentManager,
                originalImage
            ).open()
        }

        // In MODIFIERS type the count is changed on the card, and afterwards the host callback
        // runs in both types. In MENU type the card changes nothing itself, so the shown count
        // changes only on a later update.
        counterView.listener = object : CounterView.CounterListener {
            override fun onDecrease() {
                if (type == Type.MODIFIERS) {
                    // This return leaves onDecrease entirely, so with no food bound not even the
                    // host listener is called.
                    val currentFood = food ?: return
                    // The count never drops below 1, but the counter redraw and the COUNTER event
                    // still happen. For example, at 1 a decrease leaves 1 and still sends COUNTER.
                    if (currentFood.modifierCount > 1) {
                        currentFood.modifierCount = currentFood.modifierCount - 1
                    }
                    updateCounter()
                    changeListener?.invoke(ChangeEvent.COUNTER)
                }
                listener?.onCounterDecreased(food)
            }

            override fun onIncrease() {
                if (type == Type.MODIFIERS) {
                    val currentFood = food ?: return
                    currentFood.modifierCount = currentFood.modifierCount + 1
                    updateCounter()
                    changeListener?.invoke(ChangeEvent.COUNTER)
                }
                listener?.onCounterIncreased(food)
            }
        }

        macros.apply {
            setRoundedBackground(
                this@FoodItemView.context.spToPx(360),
                this@FoodItemView.context.spToPx(8),
                backgroundColor = backgroundColor
            )
            setImageResource(R.drawable.ic_kcal)
            setColorFilter(this@FoodItemView.context.getColorOnBackground())
            setOnClickListener {
                val currentFood = food ?: return@setOnClickListener
                // Sends the macros of whichever parameter is chosen at the moment of the tap.
                listener?.onMacrosClicked(currentFood.chosenParameter.getMacros())
            }
        }

        favorite.apply {
            setRoundedBackground(
                this@FoodItemView.context.spToPx(360),
                this@FoodItemView.context.spToPx(8),
                backgroundColor = backgroundColor
            )
            setOnClickListener {
                val currentFood = food ?: return@setOnClickListener
                // When the item is already a favourite, the click result comes from removeFavorite
                // instead of addFavorite. The icon flips, and the FAVOURITE change event is sent,
                // only when the listener returns true. A null listener or a false result leaves the
                // state as it is.
                val changed = if (isFavorite) {
                    listener?.removeFavorite(currentFood.id)
                } else {
                    listener?.addFavorite(currentFood)
                }
                // changed is nullable because the listener can be null, so only an explicit true
                // counts.
                if (changed == true) {
                    isFavorite = !isFavorite
                    updateFavoriteIcon()
                    changeListener?.invoke(ChangeEvent.FAVOURITE)
                }
            }
        }

        // A selection in the parameter picker goes to chooseParameter, and a modifier tap is
        // forwarded to the host with the current food.
        parameterView.listener = { parameter: FoodParameter ->
            chooseParameter(parameter)
        }
        parameterView.modifierListener = {
            listener?.onModifierClicked(food)
        }

        // This forces the initial layout, since currentOrientation may already match the target
        // on first inflation.
        applyOrientation(context.resources.configuration.orientation, true)

        // The strike-through is set once here, and updatePrices only changes this view's
        // visibility and text.
        oldPriceTextView.paintFlags = oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

    }

    private fun setVisibleFooter(state: Boolean) {
        footer.visibility = if (state) View.VISIBLE else View.GONE
    }

    /**
     * A horizontal container loads the landscape image and a vertical one the portrait image. With
     * no food bound, null is passed to loadImage.
     */
    private fun updateImage() {
        val image = if (currentOrientation == LinearLayout.HORIZONTAL)
            food?.image?.landscape
        else
            food?.image?.portrait
        imageView.loadImage(image, true, scaleType = ImageView.ScaleType.CENTER_CROP)
    }

    /**
     * With no food bound, isOnlyInforming() yields null, which is not true, so the footer follows
     * footerEnabled alone.
     */
    private fun updateFooterVisibility() {
        setVisibleFooter(food?.isOnlyInforming() != true && footerEnabled)
    }

    private fun updateParameters() {

        // In MODIFIERS type this is always false, so a single-parameter modifier card shows plain
        // text.
        val hasModifiers =
            food?.isAnyParameterHaveModifier() == true && type != Type.MODIFIERS

        val parameters = food?.parameters
        // When parameters is null nothing is touched, and the previous visibility and text stay in
        // place.
        if (parameters != null) {
            // For example, one parameter and no modifiers shows the plain text, while two
            // parameters show the picker. In basket mode the text always wins.
            val showParameterAlone = forBasket || (parameters.size == 1 && !hasModifiers)

            parameterAloneView.visible(showParameterAlone)

            parameterView.visible(!showParameterAlone)

            if (showParameterAlone) {
                // In basket mode the chosen position is shown. An out-of-range position makes
                // getOrNull return null, which shows empty text.
                parameterAloneView.text = parameters.getOrNull(
                    if (forBasket) {
                        food?.chosenParameterPosition ?: 0
                    } else {
                        0
                    }
                )?.getFullDescription() ?: ""
            } else {
                parameterView.setParameters(
                    food?.parameters,
                    food?.chosenParameter,
                    hasModifiers
                )
            }
        }
    }

    private fun updatePrices(animate: Boolean) {
        val currentFood = food ?: return
        val calculatedCostPrice = currentFood.chosenParameter.getCalculatedPrice(false)
        val calculatedOldCostPrice = currentFood.chosenParameter.calculatedOldPrice
        // The price is hidden only when it is not above zero and the option asks for it. For
        // example, a price of 0.0 with hideCostIfZero true hides it, while a null options value
        // keeps it visible.
        val isPriceShouldBeHidden =
            !(calculatedCostPrice > 0.0) && currentFood.options?.hideCostIfZero == true
        // Strictly greater: an old price of 500 against 400 shows both prices, while equal prices
        // show only the current one. When the old price is hidden, its text is not updated.
        val showOldPrice = calculatedOldCostPrice > calculatedCostPrice
        priceTextView.visible(!isPriceShouldBeHidden)
        oldPriceTextView.visible(showOldPrice)
        if (animate) {
            NumberAnimator.animatePrice(priceTextView, calculatedCostPrice)

            if (showOldPrice) {
                NumberAnimator.animatePrice(oldPriceTextView, calculatedOldCostPrice)
            }
        } else {
            CostFormatter.run {
                priceTextView.showCost(calculatedCostPrice)
                if (showOldPrice) {
                    oldPriceTextView.showCost(calculatedOldCostPrice)
                }
            }
        }

    }

    /**
     * A count of zero shows the basket button instead of a number. For zero, counterView.count is
     * not set, so it keeps its previous value.
     */
    private fun updateCounter() {
        val currentFood = food ?: return

        if (type == Type.MODIFIERS) {
            val modifierCount = currentFood.modifierCount
            counterView.setBasketVisible(modifierCount == 0)
            if (modifierCount > 0) {
                counterView.count = modifierCount
            }
            return
        }

        var count: Int = 0
        // The basket is queried when any parameter has modifiers or the cached count is 0, and the
        // result is cached back into parameterCount. Otherwise the cached value is used as is. For
        // example, with parameterCount 3 and no modifiers, 3 is shown without a basket lookup. A
        // null basket gives 0.
        if (currentFood.isAnyParameterHaveModifier() || currentFood.parameterCount == 0) {
            val parameterId = currentFood.chosenParameterId
            count = basket?.getCountByParameterId(parameterId) ?: 0
            currentFood.parameterCount = count
        } else {
            count = currentFood.parameterCount
        }

        counterView.setBasketVisible(count == 0)
        if (count > 0) {
            counterView.count = count
        }
    }

    private fun updateFavoriteIcon() {

        // A modifier card never shows the favourite button.
        if (type == Type.MODIFIERS) {
            favorite.hide()
            return
        }

        if (isFavorite) {
            favorite.setImageDrawable(iconFavoriteSelected)
        } else {
            favorite.setImageDrawable(iconFavoriteUnselected)
        }
    }

    private fun updateLabels() {
        val currentFood = food ?: return
        labelRecycler.visible(currentFood.labels.isNotEmpty())
        if (currentFood.labels.isNotEmpty()) {
            // The adapter, layout manager and decoration are created only once. Repeating
            // addItemDecoration on every bind would stack extra spacing between labels.
            if (labelAdapter == null) {
                labelAdapter = LabelAdapter()
                labelRecycler.adapter = labelAdapter
                labelRecycler.layoutManager = FlowLayoutManager().apply {
                    setAutoMeasureEnabled(true)
                }
                labelRecycler.addItemDecoration(
                    SpacingItemDecoration(
                        itemSpacing,
                        0,
                        0,
                        itemSpacing
                    )
                )
            }
            labelAdapter?.setItems(currentFood.labels)
        }
    }

    private fun chooseParameter(parameter: FoodParameter) {
        val currentFood = food ?: return

        // In modifier mode the chosen parameter is set directly. The counter is not redrawn and no
        // tracking happens; instead the host is told through COUNTER and the redraw callback.
        if (type == Type.MODIFIERS) {
            currentFood.chosenParameter = parameter
            updatePrices(true)
            changeListener?.invoke(ChangeEvent.COUNTER)
            needRedrawParametersListener?.invoke()
            return
        }

        // In menu mode the chosen parameter is stored by its index. A null parameter list stores
        // 0.
        currentFood.chosenParameterPosition = (
            currentFood.parameters?.indexOf(parameter) ?: 0
        )

        refreshAfterChange()
    }

    /**
     * The counter is refreshed because the basket count is looked up per chosen parameter id, and
     * prices are animated to the new values.
     */
    private fun refreshAfterChange() {
        EventTracker.trackParameterChanged()
        updateCounter()
        updatePrices(true)
    }

    /**
     * Set through applyType. It changes margins, counter behaviour, favourite visibility,
     * parameter layout and the landscape image rule.
     */
    enum class Type {
        MENU,
        MODIFIERS
    }
}
