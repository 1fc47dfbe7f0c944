/*
 * A card for one notification that shows its title, message and date. When the notification has no
 * title, the message moves into the title slot in regular weight and the separate message view is
 * removed.
 */
package com.norneno.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.AttrRes

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.Notification
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

import m2.bindView
import m2.gone
import m2.visible

class NotificationItemView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleTextView by bindView<IconDateTextView>(R.id.item_notification_title)
    private val messageTextView by bindView<IconDateTextView>(R.id.item_notification_text)
    private val dateTextView by bindView<IconDateTextView>(R.id.item_notification_date)

    // Both branches set the style, the text and the message visibility, so a view bound again with
    // another notification keeps nothing from the one before.
    fun bind(notification: Notification) {
        // Without a title the message takes the title's place
        if (notification.title.isNullOrEmpty()) {
            titleTextView.setTextStyle(R.style.MainTextView)
            titleTextView.text = notification.message
            // gone also frees the message's layout space, so no empty gap stays below the title.
            messageTextView.gone()
        } else {
            titleTextView.setTextStyle(R.style.MainTextViewSemiBold)
            titleTextView.text = notification.title
            messageTextView.visible()
            messageTextView.text = notification.message
        }
        dateTextView.setDate(notification.date)
    }
}
