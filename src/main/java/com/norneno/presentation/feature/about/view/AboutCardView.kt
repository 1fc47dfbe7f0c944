/*
 * A titled card with a shadowed, rounded frame whose body is an inner view group. Callers set the
 * title, append rows with addContent, and then call updateLastChild once, after the final row, so
 * that row can hide its divider if it is Refreshable.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import n3.Refreshable
import m2.findViewLazy

class AboutCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleText by findViewLazy<TextView>(R.id.about_card_title)
    val groupView by findViewLazy<ViewGroup>(R.id.about_card_group)

    var title: String?
        get() = titleText.text.toString()
        set(title) {
            titleText.text = title
        }

    fun addContent(view: View) {
        groupView.addView(view)
    }

    fun updateLastChild() {
        // If the group is empty, the index is -1. getChildAt then returns null, the check below
        // fails and nothing happens.
        val lastChild = groupView.getChildAt(groupView.childCount - 1)
        if (lastChild is Refreshable) {
            lastChild.hideDivider()
        }
    }
}
