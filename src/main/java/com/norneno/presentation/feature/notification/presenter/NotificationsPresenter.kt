/*
 * Sends one notifications request and, on success, replaces the inherited list's adapter with
 * notification rows bound by NotificationItemView.bind.
 */
package com.norneno.presentation.feature.notification.presenter

import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.ws.request.NotificationsRequest
import com.norneno.presentation.base.list.ItemsAdapter
import com.norneno.presentation.base.list.ListPresenter
import com.norneno.presentation.feature.notification.view.NotificationItemView

/** Lists the notifications sent to the app's users. */
class NotificationsPresenter(screen: View) : ListPresenter(screen) {
    override fun load() = request(NotificationsRequest()) {
        // If the answer has no notifications list, the list shows empty instead of failing.
        list.adapter = ItemsAdapter(R.layout.list_item_notification, it.notifications.orEmpty(), NotificationItemView::bind)
    }
}
