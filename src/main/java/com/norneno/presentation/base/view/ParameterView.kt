/*
 * Lays out a food item's parameters as a row of equal-width columns sized to the screen, or, when
 * they do not fit, as one wide field that opens a picker dialog. updateLayout derives the column
 * count and column width from the available width, then rebuilds the children: the wide field
 * followed by one column per slot. updateViews chooses between the two modes and fills the visible
 * children, while setParameters supplies the data and the chosen parameter. A choice made in
 * either mode is stored in chosenParameter and reported through listener. When a modifier is
 * present, the last slot becomes an options button that calls modifierListener.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.content.res.ResourcesCompat
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.FoodParameter
import g5.ScreenMetrics
import k6.ShapeDrawableFactory
import kotlin.math.floor
import m2.ParameterDialogHelper
import utils.ResourceUtils
import m2.ThemeColors
import m2.setCustomTextStyle
import m2.setPadding
import m2.setSafeOnClickListener
import m2.viewVisibility

/**
 * Children are created in code and rebuilt only when updateLayout sees a new width; every other
 * update refills the existing ones.
 */
class ParameterView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Receives the parameter picked from a column or from the dialog; it is not called when the
     * already chosen column is tapped again.
     */
    var listener: ((FoodParameter) -> Unit)? = null
    /**
     * Called from the options button, which appears only after setParameters has been given
     * isHaveModifier true.
     */
    var modifierListener: (() -> Unit)? = null

    private val parameters: MutableList<FoodParameter> = mutableListOf()

    private val parameterBackgroundItemColor = ThemeColors.getColorAttr(context, R.attr.colorParameterBackgroundItem)
    private val buttonTextColor = ThemeColors.getColorAttr(context, R.attr.colorButtonText)
    private val parameterBackgroundColor = ThemeColors.getColorAttr(context, R.attr.colorParameterBackground)
    private val mainRadius = ThemeColors.getDimenPixels(context, R.dimen.main_radius).toFloat()
    /**
     * Column taps compare it by equality, while column highlighting compares it by parameterId.
     */
    private var chosenParameter: FoodParameter? = null
    private val spacingBigHalf = ThemeColors.getDimenPixels(context, R.dimen.spacing_big_half)
    /**
     * When true, one slot is reserved for the options button, so one fewer parameter fits in
     * columns.
     */
    private var haveModifier = false
    private val spacingNormal = context.resources.getDimensionPixelOffset(R.dimen.spacing_normal)
    /**
     * Width assumed before the view is measured: the screen width less spacingNormal on each side.
     */
    private val viewWidth
        get() = ScreenMetrics.getScreenWidth() - (spacingNormal * 2)

    private val parameterHeight = context.resources.getDimensionPixelSize(R.dimen.parameter_height)
    private val paddingStartEnd = context.resources.getDimensionPixelSize(R.dimen.parameter_view_padding_start_end)
    private val inflater = LayoutInflater.from(context)
    private var defaultColor: Int = 0
    /**
     * Number of slots in the row, capped at 4 in portrait and 5 in landscape.
     */
    private var columnCount = 0
    /**
     * Measures parameter labels in bold at font_size_13 to test whether each one fits inside a
     * column.
     */
    private val paint = Paint().apply {
        textSize = context.resources.getDimensionPixelSize(R.dimen.font_size_13).toFloat()
        typeface = ResourcesCompat.getFont(context, R.font.opensans_bold)
    }
    /**
     * Each column must fit at least the options label at font_size_14 plus padding on both sides,
     * and this bounds the column count.
     */
    private val minWidth by lazy {
        val minWidthText = ResourceUtils.getString(R.string.food_options)
        Paint().apply {
            textSize = context.resources.getDimensionPixelSize(R.dimen.font_size_14).toFloat()
        }.measureText(minWidthText) + (paddingStartEnd * 2)
    }
    /**
     * Width of one column in pixels, chosen so that the columns and the gaps between them fill the
     * row exactly.
     */
    private var itemWidth = 0F

    /**
     * Wide field used in overflow mode; it and mainTextView are replaced on every rebuild.
     */
    private var mainView: View? = null
    private var mainTextView: TextView? = null
    private val textViews = mutableListOf<TextView>()
    private val parameterBackground by lazy {
        val parameterRadius = ThemeColors.getDimenPixels(context, R.dimen.parameter_radius).toFloat()
        ShapeDrawableFactory.createRoundedDrawable(parameterBackgroundColor, parameterRadius)
    }

    /**
     * -1 means no layout has been computed yet, and updateViews does nothing until this is
     * positive.
     */
    private var lastWidth = -1

    // Selects the parameter tagged on a column; set on each column and again when the last column
    // stops being the options button.
    private val parameterClickListener = OnClickListener {
        val parameter = it.tag as? FoodParameter ?: return@OnClickListener
        it.setSafeOnClickListener()
        // Если выбрали уже выбранное значение
        if (parameter == chosenParameter) return@OnClickListener

        // Must be stored before updateSelection, which reads chosenParameter to restyle the
        // columns.
        chosenParameter = parameter
        updateSelection()

        listener?.invoke(parameter)
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        clipToPadding = false
        clipChildren = false
        background = parameterBackground
        // Uses the screen-based width so the row has children before its first measure.
        updateLayout(viewWidth)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Rotation changes the screen width, so the columns are recomputed; if the width is
        // unchanged, lastWidth turns this into a no-op.
        updateLayout(viewWidth)
    }

    fun setParameters(
        parameters: List<FoodParameter>?,
        chosenParameter: FoodParameter?,
        isHaveModifier: Boolean
    ) {
        // Before the first layout pass width is 0 and this returns at once, keeping the columns
        // built in init.
        updateLayout(width)
        this.haveModifier = isHaveModifier
        this.parameters.clear()
        parameters?.let {
            this.parameters.addAll(it)
        }
        // A null or empty list leaves parameters empty, and updateViews then returns early, so the
        // children keep their previous text and visibility.
        this.chosenParameter = chosenParameter
        updateViews()
    }

    private fun updateLayout(forWidth: Int) {
        if (forWidth <= 0) return

        // Skipping an unchanged width avoids rebuilding children and losing their state on every
        // setParameters call.
        if (lastWidth == forWidth) return

        lastWidth = forWidth

        val maxWidth = forWidth - paddingStart - paddingEnd
        // The last column has no trailing gap, so one gap is added to the width. Example: maxWidth
        // 1000, spacingNormal 16 and minWidth 200 give floor(1016 / 216) = 4.
        columnCount = floor((maxWidth + spacingNormal) / (minWidth + spacingNormal)).toInt()
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && columnCount > 5) columnCount = 5
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && columnCount > 4) columnCount = 4
        // Splits what remains after columnCount - 1 gaps evenly: (1000 - 64 + 16) / 4 = 238, and 4
        // × 238 + 3 × 16 = 1000.
        itemWidth = (maxWidth - (spacingNormal * columnCount) + spacingNormal) * 1F / columnCount
        // Fresh children have no text or tags, so they are refilled at once.
        rebuildViews()
        updateViews()
    }

    private fun createBackground(backgroundColor: Int? = null): Drawable {
        return ShapeDrawableFactory.createItemDrawable(context, mainRadius, backgroundColor ?: defaultColor, parameterBackgroundItemColor)
    }

    private fun addMainView() {
        val parameterView = inflater.inflate(R.layout.custom_parameter_text_list, null, false)
        // Weight columnCount - 1 makes the field span all but one column, leaving the last slot
        // for the options button.
        val params = LayoutParams(0, parameterHeight, columnCount - 1F)
        params.marginEnd = spacingNormal
        parameterView.layoutParams = params
        parameterView.background = createBackground(parameterBackgroundItemColor)
        val textView = parameterView.findViewById<TextView>(R.id.custom_parameter_text_list)
        textView.text = chosenParameter?.getFullDescription()
        textView.setCustomTextStyle(R.style.ParameterSelectedTextStyle)
        parameterView.setOnClickListener {
            // The dialog needs a current value, so a tap does nothing until a parameter is chosen.
            val currentParameter = chosenParameter ?: return@setOnClickListener
            it.setSafeOnClickListener()
            // The dialog result updates the field text and the selection and then notifies
            // listener; columns are hidden in this mode, so they are not restyled.
            ParameterDialogHelper.showParameterDialog(this, parameters, currentParameter, { it.getFullDescription() }) {
                textView.text = it.getFullDescription()
                chosenParameter = it
                listener?.invoke(it)
            }
        }
        parameterView.applyPadding(false)
        addView(parameterView)
        mainView = parameterView
        mainTextView = textView
    }

    /**
     * Builds columnCount columns of equal weight; only the last has no end margin, so the row ends
     * flush.
     */
    private fun addTextViews() {
        textViews.clear()
        repeat(columnCount) {
            val textView = inflater.inflate(R.layout.custom_parameter_text, null, false) as TextView
            val params = LayoutParams(0, parameterHeight, 1F)
            if (it != columnCount - 1) {
                params.marginEnd = spacingNormal
            }
            textView.layoutParams = params
            textView.background = createBackground()
            textView.setOnClickListener(parameterClickListener)
            textView.applyPadding(true)
            addView(textView)
            textViews.add(textView)
        }
    }

    /**
     * The wide field is added first so it sits at the start of the row, ahead of the columns.
     */
    private fun rebuildViews() {
        removeAllViews()
        addMainView()
        addTextViews()
    }

    /**
     * Overflow means the dialog is needed: there are more parameters than free columns, or some
     * label is wider than a column's text area.
     */
    private fun isOverflowing(): Boolean {
        // With a modifier the last column holds the button. Example: 4 columns, 4 parameters and a
        // modifier leave 3 free columns, so the row overflows.
        val columnCount = if (haveModifier) (columnCount - 1) else columnCount
        if (parameters.size > columnCount) return true
        // The text area is the column width less paddingStartEnd on both sides.
        val totalWidth = itemWidth - paddingStartEnd * 2
        for (parameter in parameters) {
            if (paint.measureText(parameter.getFullDescription()) > totalWidth) {
                return true
            }
        }
        return false
    }

    /**
     * The last column is restyled in place; updateViews restores it when that column later shows a
     * parameter.
     */
    private fun addOptionsButton() {
        val textView = textViews.lastOrNull() ?: return
        textView.background = createBackground(ThemeColors.getAccentColor(context))
        textView.applyPadding(false)
        textView.text = ResourceUtils.getString(R.string.food_options)
        textView.setOnClickListener {
            modifierListener?.invoke()
        }
        textView.setTextColor(buttonTextColor)
        textView.viewVisibility(true)
    }

    /**
     * Only columns carrying a parameter tag are restyled, and nothing changes while no parameter
     * is chosen.
     */
    private fun updateSelection() {
        val currentParameter = chosenParameter ?: return
        textViews.forEach { textView ->
            val parameter = textView.tag as? FoodParameter ?: return@forEach
            val isSelected = currentParameter.parameterId == parameter.parameterId
            if (isSelected) {
                textView.setCustomTextStyle(R.style.ParameterSelectedTextStyle)
            } else {
                textView.setCustomTextStyle(R.style.ParameterUnselectedTextStyle)
            }
            textView.isSelected = isSelected

        }
    }

    /**
     * Depends on updateLayout having run, because it uses columnCount, itemWidth and the children
     * that call built.
     */
    private fun updateViews() {
        // На этом этапе может быть неинициализированое состояние
        if (parameters.isEmpty() || columnCount < 0 || lastWidth <= 0) return

        // In overflow mode every column is hidden, and only the wide field stays visible, plus the
        // options button when there is a modifier.
        if (isOverflowing()) {
            textViews.forEach {
                it.viewVisibility(false)
            }
            mainView?.viewVisibility(true)
            if (haveModifier) {
                // The gap separates the field from the options button; without the button, the
                // field ends flush.
                setParameterListMarginEnd(spacingNormal)
                addOptionsButton()
            } else {
                setParameterListMarginEnd(0)
            }
            mainTextView?.text = chosenParameter?.getFullDescription()
        } else {
            mainView?.viewVisibility(false)
            for (position in 0 until columnCount) {
                // With a modifier the last slot is always the button, so the loop stops there.
                if (haveModifier && position == columnCount - 1) {
                    addOptionsButton()
                    break
                }
                val textView = textViews.getOrNull(position) ?: break
                val parameter = parameters.getOrNull(position)
                // A gap follows each column except the last parameter when no button comes after
                // it. Example: 4 columns, 2 parameters and no modifier leave column 1 with no end
                // margin.
                if (parameter != null && parameters.getOrNull(position + 1) == null && !haveModifier) {
                    textView.setMarginEnd(0)
                } else {
                    textView.setMarginEnd(spacingNormal)
                }
                if (parameter == null) {
                    // Unused columns are hidden. When a modifier is present, the second argument
                    // keeps their space so that the options button stays in the last
                    // column.
                    textView.viewVisibility(false, keepSpace = haveModifier)
                } else {
                    textView.viewVisibility(true)
                    textView.tag = parameter
                    textView.text = parameter.getFullDescription()
                    // The last column may have been turned into the options button by an earlier
                    // call, so its background, padding and click listener are reset here.
                    if (position == columnCount - 1) {
                        textView.background = createBackground()
                        textView.applyPadding(true)
                        textView.setOnClickListener(parameterClickListener)
                    }
                }
            }
            updateSelection()
        }
    }

    private fun View.applyPadding(onlyForSelectState: Boolean) {
        setPadding(mainRadius, spacingBigHalf, onlyForSelectState)
    }

    /**
     * Does nothing when the view's layout params carry no margins.
     */
    private fun View.setMarginEnd(marginEnd: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd = marginEnd
    }

    private fun setParameterListMarginEnd(marginEnd: Int) {
        mainView?.setMarginEnd(marginEnd)
    }
}
