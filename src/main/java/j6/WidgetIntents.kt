/*
 * Builds the pending broadcast that asks TimeOrderAppWidget to reload one widget's order.
 */
package j6

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.norneno.presentation.feature.widget.TimeOrderAppWidget

object WidgetIntents {
    /** A broadcast that makes the widget [appWidgetId] reload its order. */
    fun refreshIntent(context: Context, appWidgetId: Int): PendingIntent {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra("UPDATE_APPWIDGET", true)
        // Using appWidgetId as the request code keeps one PendingIntent per widget;
        // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE stops senders from altering
        // them.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
