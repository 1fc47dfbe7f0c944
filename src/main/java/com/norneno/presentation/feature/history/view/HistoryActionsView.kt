/*
 * A row that shows one order action: bindAction puts the action's date into the date view, and
 * puts the status title from OrderStatusHelper with the given icon into the action view.
 * HistoryDetailsViewImpl inflates one such row per action and passes the same icon to every row.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.OrderAction
import com.norneno.presentation.base.view.IconDateTextView
import f2.OrderStatusHelper
import java.text.SimpleDateFormat
import java.util.Locale
import l2.DateFormatter
import m2.findViewLazy
import q1.AppConfig

class HistoryActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dateTextView by findViewLazy<IconDateTextView>(R.id.history_details_action_date)
    private val actionTextView by findViewLazy<IconDateTextView>(R.id.history_details_action)

    private val dateFormat: SimpleDateFormat = DateFormatter(AppConfig.language(), Locale.getDefault())

    /**
     * Each call overwrites the date, text and icon of both child views, so calling it again on the
     * same row fully replaces the earlier action.
     */
    fun bindAction(action: OrderAction, @DrawableRes iconRes: Int) {
        dateTextView.date = action.date
        actionTextView.text = OrderStatusHelper.titleOf(action.status)
        actionTextView.setIcon(iconRes)
    }
}
