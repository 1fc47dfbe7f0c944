/*
 * Shows a header row of four nutrition values (calories, proteins, fats and carbohydrates), each
 * with a tinted icon and a "name, unit" label, plus an optional title. Construction inflates
 * header_macros_view into this LinearLayout, and the bound child views come from that layout.
 * Callers then push data through updateMacros, which can be called again to refresh all four
 * values. Present values go through NumberAnimator, and a null value is shown as the plain text 0
 * with no animation.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.Macros
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.costView.CostTextView
import m2.bindView
import m2.getAccentColor
import m2.getResString
import n2.NumberAnimator

class HeaderMacrosView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr)

    /**
     * Header views
     */
    private val macrosTitle: BaseTextView by bindView(R.id.macros_title)

    private val headerMacrosCaloriesGroup: LinearLayout by bindView(R.id.header_macros_calories_group)
    private val headerMacrosCaloriesIcon: ImageView by bindView(R.id.header_macros_calories_icon)
    private val headerMacrosCalories: CostTextView by bindView(R.id.header_macros_calories)
    private val headerMacrosCaloriesText: BaseTextView by bindView(R.id.header_macros_calories_text)

    private val headerMacrosProteinsGroup: LinearLayout by bindView(R.id.header_macros_proteins_group)
    private val headerMacrosProteinsIcon: ImageView by bindView(R.id.header_macros_proteins_icon)
    private val headerMacrosProteins: CostTextView by bindView(R.id.header_macros_proteins)
    private val headerMacrosProteinsText: BaseTextView by bindView(R.id.header_macros_proteins_text)

    private val headerMacrosFatsGroup: LinearLayout by bindView(R.id.header_macros_fats_group)
    private val headerMacrosFatsIcon: ImageView by bindView(R.id.header_macros_fats_icon)
    private val headerMacrosFats: CostTextView by bindView(R.id.header_macros_fats)
    private val headerMacrosFatsText: BaseTextView by bindView(R.id.header_macros_fats_text)

    private val headerMacrosCarbohydratesGroup: LinearLayout by bindView(R.id.header_macros_carbohydrates_group)
    private val headerMacrosCarbohydratesIcon: ImageView by bindView(R.id.header_macros_carbohydrates_icon)
    private val headerMacrosCarbohydrates: CostTextView by bindView(R.id.header_macros_carbohydrates)
    private val headerMacrosCarbohydratesText: BaseTextView by bindView(R.id.header_macros_carbohydrates_text)

    /**
     * Inflating with this as the root adds the layout's children directly to this view. Every
     * bound view that updateMacros reads comes from them, so this has to happen during
     * construction.
     */
    init {
        inflate(context, R.layout.header_macros_view, this)
    }

    /**
     * Macros
     */
    fun updateMacros(macros: Macros, titleState: Boolean = false) {
        // titleState defaults to false, so the title is hidden with GONE and takes no space unless
        // a caller asks for it.
        macrosTitle.visibility = if (titleState) View.VISIBLE else View.GONE

        // Header macros calories
        macros.calories?.let { NumberAnimator.setNumber(headerMacrosCalories, it.toDouble()) }
                ?: run { headerMacrosCalories.text = "0" }
        // The accent color is read from the context on every update and applied as a color filter,
        // so the icon follows the current accent each time the values are refreshed.
        headerMacrosCaloriesIcon.setColorFilter(getAccentColor(context))
        // The label is the resolved title and unit joined by a comma and a space, e.g. a title
        // "Calories" and a unit "kcal" give "Calories, kcal".
        headerMacrosCaloriesText.text =
                joinResourceStrings(R.string.modifier_calories_title, R.string.modifier_kcal_title)

        // Header macros proteins
        macros.proteins?.let { NumberAnimator.setNumber(headerMacrosProteins, it.toDouble()) }
                ?: run { headerMacrosProteins.text = "0" }
        headerMacrosProteinsIcon.setColorFilter(getAccentColor(context))
        headerMacrosProteinsText.text =
                joinResourceStrings(R.string.modifier_proteins_title, R.string.modifier_gr_title)

        // Header macros fats
        macros.fats?.let { NumberAnimator.setNumber(headerMacrosFats, it.toDouble()) }
                ?: run { headerMacrosFats.text = "0" }
        headerMacrosFatsIcon.setColorFilter(getAccentColor(context))
        // Proteins, fats and carbohydrates share the gram unit resource, and only calories use the
        // kcal unit.
        headerMacrosFatsText.text =
                joinResourceStrings(R.string.modifier_fats_title, R.string.modifier_gr_title)

        // Header macros carbohydrates
        macros.carbohydrates?.let { NumberAnimator.setNumber(headerMacrosCarbohydrates, it.toDouble()) }
                ?: run { headerMacrosCarbohydrates.text = "0" }
        headerMacrosCarbohydratesIcon.setColorFilter(getAccentColor(context))
        headerMacrosCarbohydratesText.text = joinResourceStrings(
                R.string.modifier_carbohydrates_title,
                R.string.modifier_gr_title
        )
    }

    /**
     * Join string resources
     */
    private fun joinResourceStrings(@StringRes title: Int, @StringRes unit: Int) =
            "${getResString(title)}, ${getResString(unit)}"

    /**
     * This is a named companion, so create can be called as HeaderMacrosView.create(context) or
     * through Factory. It passes no attributes and a default style of 0.
     */
    companion object Factory {
        fun create(context: Context): HeaderMacrosView = HeaderMacrosView(context)
    }
}
