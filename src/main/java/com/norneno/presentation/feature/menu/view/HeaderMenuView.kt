/*
 * Shows up to four delivery facts for the menu header: average or cooking time, minimum order sum,
 * delivery cost and the sum from which delivery is free. Each fact is a group with an icon, a
 * value and a caption. bindModel fills the values and hides the groups the model turns off, then
 * re-runs the orientation logic, because the number of visible groups decides the layout. The
 * index-aligned lists of child groups, icons, values and captions are filled in onFinishInflate;
 * until then they are empty, and the color and gravity passes touch nothing. Text colors follow
 * the header flag and are reapplied whenever the view becomes visible.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.NorneNo.KorkinoVashiSushi.R.id.*
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.costView.CostTextView
import h5.MenuHeaderModel
import m2.MoneyFormatter
import m2.dpToPx
import m2.materialThemeBased
import m2.resourceString
import m2.setVisible
import m2.viewBy
import q1.AppConfig

class HeaderMenuView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {


    private val timeView by viewBy<TextView>(header_menu_avg_time)
    private val timeTextView by viewBy<TextView>(header_menu_avg_time_text)
    private val minSumView by viewBy<CostTextView>(header_menu_min_sum)
    private val deliveryCostView by viewBy<CostTextView>(header_menu_delivery)
    private val freeDeliveryView by viewBy<CostTextView>(header_menu_free_delivery)
    private val timeDeliveryGroup by viewBy<LinearLayout>(header_menu_avg_time_group)
    private val minSumGroup by viewBy<LinearLayout>(header_menu_min_sum_group)
    private val deliveryCostGroup by viewBy<LinearLayout>(header_menu_delivery_group)
    private val freeDeliveryGroup by viewBy<LinearLayout>(header_menu_free_dost_group)
    private val headerTitle by viewBy<BaseTextView>(header_title)

    /**
     * The following four lists are index-aligned with the four groups, in the order time, minimum
     * sum, delivery cost, free delivery.
     */
    private var childGroups = listOf<LinearLayout>()
    private var groups = listOf<LinearLayout>()
    private var icons: List<BaseImageView> = listOf()
    private var valueViews: List<BaseTextView> = listOf()
    private var captionViews: List<BaseTextView> = listOf()
    private var isHeaderView = false
    /**
     * Top margin in pixels given to each child group when the groups are laid out vertically.
     */
    private val textMargin = resources.getDimensionPixelOffset(R.dimen.header_main_text_margin)

    override fun onFinishInflate() {
        super.onFinishInflate()
        childGroups = listOf(findViewById(header_menu_avg_time_group_child),
                             findViewById(header_menu_min_sum_group_child),
                             findViewById(header_menu_delivery_group_child),
                             findViewById(header_menu_free_dost_group_child)
        )
        groups = listOf(timeDeliveryGroup, minSumGroup, deliveryCostGroup, freeDeliveryGroup)
        icons = listOf(
                findViewById<BaseImageView>(header_menu_avg_time_icon),
                findViewById(header_menu_min_sum_icon),
                findViewById(header_menu_delivery_icon),
                findViewById(header_menu_free_delivery_icon)
        )
        valueViews = listOf(
                findViewById<BaseTextView>(header_menu_avg_time),
                findViewById(header_menu_min_sum),
                findViewById(header_menu_delivery),
                findViewById(header_menu_free_delivery)
        )
        captionViews = listOf(
                findViewById<BaseTextView>(header_menu_avg_time_text),
                findViewById(header_menu_min_sum_text),
                findViewById(header_menu_delivery_text),
                findViewById(header_menu_free_delivery_text)
        )
    }

    //    true: value and caption texts take the toolbar text color
    fun setIsHeaderView(isHeaderView: Boolean) {
        this.isHeaderView = isHeaderView
        applyColors()
    }

    /**
     * Android also calls this when an ancestor's visibility changes, so the colors are refreshed
     * each time the view reappears; other states are ignored.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        when (visibility) {
            View.VISIBLE -> {
                applyColors()
            }
        }
    }

    private fun applyOrientation(orientation: Int) {
        val visibleViews =
                groups.filter { it.visibility != View.GONE }
        // With two or fewer groups showing, the horizontal form is used whatever orientation is
        // requested. For example, with only time and minimum sum visible in portrait the result is
        // HORIZONTAL, while three visible groups in portrait give VERTICAL.
        val orientationToUse = if (visibleViews.size <= 2) {
            LinearLayout.HORIZONTAL
        } else {
            orientation
        }
        when (orientationToUse) {
            LinearLayout.HORIZONTAL -> {
                // Horizontal groups align their child to the start and pull it 2 dp upward with a
                // negative top margin, while vertical groups center it and use textMargin. Margins
                // change only when the layout params are margin params.
                childGroups.forEach {
                    it.gravity = Gravity.START
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)?.also { it.topMargin = -context.dpToPx(2f) }
                }
            }
            LinearLayout.VERTICAL -> {
                childGroups.forEach {
                    it.gravity = Gravity.CENTER
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)?.also { it.topMargin = textMargin }
                }
            }
        }
        timeDeliveryGroup.orientation = orientationToUse
        minSumGroup.orientation = orientationToUse
        deliveryCostGroup.orientation = orientationToUse
        freeDeliveryGroup.orientation = orientationToUse
    }

    private fun onOrientationChanged(orientation: Int?) {
        // Landscape gives horizontal groups; portrait, any other value and a null configuration
        // give vertical ones.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                applyOrientation(LinearLayout.HORIZONTAL)
            }
            else -> {
                applyOrientation(LinearLayout.VERTICAL)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        onOrientationChanged(newConfig?.orientation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onOrientationChanged(context.resources.configuration.orientation)
    }

    fun bindModel(model: MenuHeaderModel) {
        bindTime(model)
        minSumView.setCost(model.minSum())
        bindDeliveryCost(model)
        bindFreeDelivery(model)
        // This runs after the visibility of each group is set, since applyOrientation counts the
        // groups that are not GONE.
        onOrientationChanged(context.resources.configuration.orientation)
        headerTitle.setText((if (AppConfig.DELIVERY_IS_AVAILABLE.isDeliverySelected()) R.string.info_delivery else R.string.info_pickup).resourceString())
    }

    private fun bindTime(model: MenuHeaderModel) {
        timeDeliveryGroup.setVisible(model.showTime())
        if (model.showTime()) {
            timeView.text = model.time()
        }
        // The caption is set even when the time group is hidden; the cook-time flag picks between
        // cooking time and average delivery time.
        timeTextView.setText((if (model.isCookTime()) R.string.header_menu_cook_time else R.string.header_menu_average_time).resourceString())
    }

    private fun bindDeliveryCost(model: MenuHeaderModel) {
        deliveryCostGroup.setVisible(model.showDeliveryCost())
        if (model.showDeliveryCost()) {
            // A numeric string is formatted as money: for example, "150" parses to 150.0 and goes
            // through MoneyFormatter.formatCost. Any text that does not parse as a double is shown
            // exactly as the model gives it.
            val numericCost = model.deliveryCost().toDoubleOrNull()
            if (numericCost != null) {
                deliveryCostView.text = MoneyFormatter.formatCost(numericCost)
            } else {
                deliveryCostView.text = model.deliveryCost()
            }
        }
    }

    private fun bindFreeDelivery(model: MenuHeaderModel) {
        // A hidden group keeps whatever value was bound before.
        freeDeliveryGroup.setVisible(model.showFreeDelivery())
        if (model.showFreeDelivery()) {
            freeDeliveryView.setCost(model.freeDeliveryFrom())
        }
    }

    private fun applyColors() {
        // Icons always use the main text color; only values and captions switch to the toolbar
        // text color when the view serves as a header.
        val iconColor = context.materialThemeBased(R.attr.colorMainText)
        icons.forEach { it.setImageColor(iconColor) }
        val textColor =
                if (!isHeaderView) {
                    context.materialThemeBased(R.attr.colorMainText)
                } else {
                    context.materialThemeBased(R.attr.colorToolbarText)
                }
        valueViews.forEach {
            it.setTextColor(textColor)
        }
        captionViews.forEach {
            it.setTextColor(textColor)
        }
    }
}
