/*
 * Drives a home-screen widget that counts down to the newest displayable order and ticks every
 * second. A system broadcast or resize calls updateWidget, which picks a layout by size, pushes
 * the frame, and after a short delay fetches order history. The fetch result is passed to
 * renderOrder, which draws the order or an empty state and starts a per-widget countdown. When the
 * countdown finishes it calls updateWidget again. The companion maps keyed by widget id keep
 * timers and the last order across broadcasts, because each broadcast may reach a new provider
 * instance; onDeleted clears both.
 */
package com.norneno.presentation.feature.widget

import a2.NorneNoController
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.payment.PaymentStatus
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.App
import com.norneno.presentation.feature.main.activity.MainActivity
import f2.OrderStatusHelper
import j6.WidgetIntents
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min
import l2.DateFormatter
import m2.dpToPx
import m2.getBitmap
import m2.getString
import m2.getThemeColor
import m2.setTextAppearanceCompat
import p4.TimeTextFormatter
import q4.OrderCountDownTimer
import x1.CallbackBuilder
import z1.PageRequest

class TimeOrderAppWidget : AppWidgetProvider() {

    init {
        // Injection must run before fetchOrders reads norneNoController; a fresh instance is
        // injected per broadcast.
        App.instance.getAppComponent().inject(this)
    }

    private val timeFormatter = DateFormatter("HH:mm", Locale.getDefault())
    private val iconColor = Color.WHITE

    lateinit var norneNoController: NorneNoController

    companion object {
        /**
         * Timers live in the companion, not the instance, so a later broadcast can still cancel
         * the countdown an earlier instance started.
         */
        private val timers = HashMap<Int, OrderCountDownTimer>()

        /** The last order rendered on each widget, or null, kept here for the same reason. */
        private val cachedOrders = HashMap<Int, Order?>()

        // Время, через которое показываем данные
        private const val MILLIS_SHOW_DATA = 300L

        /**
         * Lives in the companion and takes the provider instance explicitly, so the callbacks can
         * reach its private render methods. Success with a null list, or with no order that passes
         * OrderStatusHelper.isDisplayable, renders null, which is the same empty state as an
         * error.
         */
        private fun fetchOrders(
            widget: TimeOrderAppWidget,
            views: RemoteViews,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            context: Context,
        ) = widget.norneNoController.execute(
            PageRequest(null, 20),
            CallbackBuilder<OrderHistoryResponse>().apply {
                showLoader(false)
                onSuccess { response ->
                    widget.setProgressVisible(views, false, appWidgetManager, appWidgetId)
                    widget.renderOrder(views, response.orders
                        ?.filter { OrderStatusHelper.isDisplayable(it) }
                        ?.getOrNull(0),
                        context, appWidgetManager, appWidgetId)
                }

                // Errors still clear the spinner and show the empty state, so the widget never
                // stays in loading.
                onError {
                    widget.setProgressVisible(views, false, appWidgetManager, appWidgetId)
                    widget.renderOrder(views, null, context, appWidgetManager, appWidgetId)
                }
            }
        )
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context, appWidgetManager, appWidgetId, false)
        }
    }

    /**
     * super.onReceive dispatches the standard widget actions; the code below also refreshes for
     * any intent naming a single widget id.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // A missing extra yields 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, so such
        // intents stop at the check below.
        val appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        // Defaults to true, so only an intent that explicitly sets UPDATE_APPWIDGET to false skips
        // the refresh.
        val updateAppWidget = intent?.getBooleanExtra("UPDATE_APPWIDGET", true)
        context ?: return
        if (appWidgetId == null || appWidgetId == 0) return
        if (updateAppWidget == null || updateAppWidget == true) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            updateWidget(context, appWidgetManager, appWidgetId, false)
        }
    }

    /**
     * Cancelling here stops ticks from pushing views to a widget that no longer exists.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        appWidgetIds?.forEach { appWidgetId ->
            timers.remove(appWidgetId)?.cancel()
            cachedOrders.remove(appWidgetId)
        }
    }

    /**
     * A resize may switch between the 2x1 and 3x2 layouts, so views are rebuilt and the cached
     * order is redrawn at once.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        context ?: return
        appWidgetManager ?: return
        updateWidget(context, appWidgetManager, appWidgetId, true)
    }

    /**
     * useCached is true only on resize; then the cached order is drawn immediately and the fetch
     * runs without showing the spinner.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, useCached: Boolean) {
        val views = createRemoteViews(context, appWidgetManager, appWidgetId)

        //Clicks
        val allOrdersIntent = Intent(context, MainActivity::class.java)
        allOrdersIntent.putExtra(MainActivity.EXTRA_TYPE_ITEM, MenuTypeItem.ORDER_HISTORY)
        // FLAG_IMMUTABLE only exists from API 23; older versions pass no flags.
        val allOrdersPendingIntent =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.getActivity(context, 0, allOrdersIntent, PendingIntent.FLAG_IMMUTABLE)
        else PendingIntent.getActivity(context, 0, allOrdersIntent, 0)
        views.setOnClickPendingIntent(R.id.widget_time_order_container, allOrdersPendingIntent)

        //Background
        views.setInt(R.id.widget_time_order_top_container_background, "setImageResource", R.drawable.bg_widget_timer_order_top)
        // The top background drawable is tinted with the app theme colour at runtime.
        views.setInt(R.id.widget_time_order_top_container_background, "setColorFilter", getThemeColor(context))

        //Icons
        getBitmap(context, R.drawable.ic_refresh_round_small, iconColor)?.let {
            views.setImageViewBitmap(R.id.widget_time_order_refresh, it)
        }

        //Refresh intent
        views.setOnClickPendingIntent(R.id.widget_time_order_refresh, WidgetIntents.refreshIntent(context, appWidgetId))

        // Обновляем сразу
        appWidgetManager.updateAppWidget(appWidgetId, views)

        //Render orders
        if (useCached) renderOrder(views, cachedOrders[appWidgetId], context, appWidgetManager, appWidgetId)

        //Show data later
        scheduleLoad(views, context, appWidgetManager, appWidgetId, !useCached)
    }

    /**
     * The posted lambda captures this instance and the same views object, so the fetch callback
     * edits the RemoteViews that already hold the spinner state and click intents.
     */
    private fun scheduleLoad(views: RemoteViews, context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, showProgress: Boolean) {
        if (showProgress) setProgressVisible(views, true, appWidgetManager, appWidgetId)
        Handler(Looper.getMainLooper()).postDelayed(
            { fetchOrders(this, views, appWidgetManager, appWidgetId, context) },
        MILLIS_SHOW_DATA)
    }

    private fun renderOrder(views: RemoteViews, order: Order?, context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // The last rendered order, or null, is kept so a resize can redraw at once without waiting
        // for the network, though the system delivers it to a new provider instance.
        cachedOrders[appWidgetId] = order

        // At most one countdown per widget may tick, otherwise two timers would write alternating
        // times.
        timers[appWidgetId]?.cancel()

        if (order == null) {
            setEmptyState(views, true)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        setEmptyState(views, false)

        // views holds the time at render; every tick pushes a copy of it with the new time, so the
        // ticks' changes do not pile up in views. On finish the widget fully reloads, because the
        // order status has probably changed.
        views.setTextViewText(R.id.widget_time_order_timer, TimeTextFormatter.format(OrderCountDownTimer.millisLeft(order)))
        // Each tick clones views when it fires, so it carries whatever fields and text size views
        // holds by then.
        val timer = OrderCountDownTimer(order).apply {
            setOnTick { textHHmmss, _ ->
                @Suppress("DEPRECATION") // the copy constructor needs API 28
                val tickViews = views.clone()
                tickViews.setTextViewText(R.id.widget_time_order_timer, textHHmmss)
                appWidgetManager.updateAppWidget(appWidgetId, tickViews)
            }
            setOnFinish {
                updateWidget(context, appWidgetManager, appWidgetId, false)
            }
            start()
        }
        timers[appWidgetId] = timer

        // Адаптивный размер шрифта 00:00:00
        fitTimerText(context, views, appWidgetManager, appWidgetId, order)

        // Остальные поля
        views.setTextViewText(R.id.widget_time_order_date,
            String.format(getString(R.string.history_order_time), timeFormatter.format(order.date))
        )
        // Only the 3x2 layout prefixes the status with its label; 2x1 shows the bare status text.
        views.setTextViewText(R.id.widget_time_order_status,
            if (views.isLayout3x2) getString(R.string.history_order_status) + " " + OrderStatusHelper.getStatusText(order)
            else OrderStatusHelper.getStatusText(order)
        )
        // The prepayment icon appears only on the 2x1 layout and only when the payment status is
        // YES.
        val isPrepayment = order.payment?.status == PaymentStatus.YES && !views.isLayout3x2
        views.setViewVisibility(R.id.widget_time_order_prepayment, if (isPrepayment) View.VISIBLE else View.GONE)

        getBitmap(context, R.drawable.ic_prepayment, iconColor)?.let {
            views.setImageViewBitmap(R.id.widget_time_order_prepayment, it)
        }

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Example: a max size of 260 by 180 dp gives (260-30)/70 = 3 columns and (180-30)/70 = 2 rows,
     * so 3x2. A width of 200 gives 2 columns and falls back to 2x1.
     */
    private fun createRemoteViews(context: Context, manager: AppWidgetManager, appWidgetId: Int): RemoteViews {
        val options = getWidgetOptions(appWidgetId, manager)
        val columns = calculateColumns(getMaxWidth(options))
        val rows = calculateColumns(getMaxHeight(options))
        val layoutId =  if (columns >= 3 && rows >= 2) R.layout.widget_order_3x2
                        else R.layout.widget_order_2x1
        return RemoteViews(context.packageName, layoutId)
    }

    /**
     * Only an exact 0 is raised to 1. A length below 30 gives a negative count, for example 0
     * gives -1, and that still selects 2x1.
     */
    private fun calculateColumns(length: Int): Int {
        val cells = floor((length - (2 * 15)).toDouble() / 70).toInt()
        return if (cells == 0) 1
        else cells
    }

    private fun getWidgetOptions(appWidgetId: Int, manager: AppWidgetManager?): Bundle? {
        return manager?.getAppWidgetOptions(appWidgetId)
    }

    /**
     * Returns 0 when the options bundle or the key is missing, which sends the size check to the
     * 2x1 layout.
     */
    private fun getMaxWidth(options: Bundle?): Int {
        return if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH))
            options[AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH] as Int
        else 0
    }

    private fun getMaxHeight(options: Bundle?): Int {
        return if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT))
            options[AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT] as Int
        else 0
    }

    private fun getMinWidth(options: Bundle?): Int {
        return if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH))
            options[AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH] as Int
        else 0
    }

    /**
     * A throwaway TextView supplies a Paint with the TimerTextStyleSmall size, so the text can be
     * measured off-screen. The size comes from the remaining time at render, and later ticks keep
     * it. Example: style size 40 px, text 200 px wide, target 150 px gives 30 px. A 300 px target
     * would give 60, which is clamped back to 40, so the text only shrinks.
     */
    private fun fitTimerText(context: Context, views: RemoteViews, appWidgetManager: AppWidgetManager,
                             appWidgetId: Int, order: Order?) {
        if (views.isLayout3x2) return

        val tv = TextView(context).apply { setTextAppearanceCompat(this, R.style.TimerTextStyleSmall) }
        val paint: Paint = tv.paint

        // The target is the widget's minimum width less 41 dp, converted to pixels; a non-positive
        // result leaves the style size unchanged.
        val targetWidthPx = dpToPx(context, getMinWidth(getWidgetOptions(appWidgetId, appWidgetManager)) - 41)
        if (targetWidthPx <= 0) return
        val timerData = if (order != null) {
            TimeTextFormatter.format(OrderCountDownTimer.millisLeft(order))
        } else "00:00:00"

        val rect = Rect()
        paint.getTextBounds(timerData, 0, timerData.length, rect)
        val measured = rect.width()

        val originalSize = paint.textSize
        val newSize = originalSize * (targetWidthPx.toFloat() / measured)
        views.setTextViewTextSize(R.id.widget_time_order_timer, TypedValue.COMPLEX_UNIT_PX, min(newSize, originalSize)) // px
    }

    /**
     * The empty message and the order content are mutually exclusive.
     */
    private fun setEmptyState(views: RemoteViews, empty: Boolean) {
        views.setViewVisibility(R.id.widget_time_order_empty, if (empty) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_time_order_content_container, if (empty) View.GONE else View.VISIBLE)
    }

    /**
     * The refresh button goes INVISIBLE rather than GONE, so it keeps its space while the spinner
     * shows. Each call pushes at once.
     */
    private fun setProgressVisible(views: RemoteViews, show: Boolean, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        views.setViewVisibility(R.id.widget_time_order_progress, if (show) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_time_order_refresh, if (show) View.INVISIBLE else View.VISIBLE)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Compares against the layout chosen in createRemoteViews, so render code can branch on the
     * widget's current size class.
     */
    private val RemoteViews.isLayout3x2: Boolean get() = this.layoutId == R.layout.widget_order_3x2
}
