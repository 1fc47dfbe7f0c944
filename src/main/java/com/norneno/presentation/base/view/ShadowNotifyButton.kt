/*
 * A notice row with a title and one button, both filled from its own inflated layout. Each text
 * setter shows null as an empty string. The id-based overloads resolve their strings through
 * ResourceUtils and then use the string setters, so they follow the same null rule.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.base.BaseTextView
import utils.ResourceUtils
import m2.ViewUtils

class ShadowNotifyButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val shadowTitle: BaseTextView by ViewUtils.bindView(this, R.id.shadow_title)
    private val shadowButton: TextView by ViewUtils.bindView(this, R.id.shadow_button)

    init {
        inflate(context, R.layout.custom_shadow_notifify_with_button, this)
    }

    fun setTexts(textTitle: String?, textButton: String?) {
        shadowTitle.text = textTitle ?: ""
        shadowButton.text = textButton ?: ""
    }

    fun setTitle(str: String?) {
        shadowTitle.text = str ?: ""
    }

    /**
     * The id is turned into a string by ResourceUtils and then shown through the String overload.
     */
    fun setTitle(textIdTitle: Int) {
        setTitle(ResourceUtils.getString(textIdTitle))
    }

    fun setTextsById(textIdTitle: Int, textIdButton: Int) {
        setTexts(ResourceUtils.getString(textIdTitle), ResourceUtils.getString(textIdButton))
    }

    fun setButtonVisibility(visible:Boolean) {
        // GONE removes the button from the layout, so the title can take the space it used.
        shadowButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnButtonClickListener(listener: View.OnClickListener) {
        // Only the button receives clicks; the title and the row itself have no listener.
        shadowButton.setOnClickListener(listener)
    }
}
