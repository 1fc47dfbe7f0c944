package q4

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.norneno.data.dto.history.Order
import p4.TimeTextFormatter

/**
 * Counts down, once a second on the main looper, to the time the order is done: its date plus
 * its minutes to done. Finishes when it reaches zero while running.
 */
class OrderCountDownTimer(private val order: Order) {
    private val handler = Handler(Looper.getMainLooper())
    private var onTick: ((String, Long) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val left = millisLeft(order)
            onTick?.invoke(TimeTextFormatter.format(left), left)
            if (left > 0) {
                handler.postAtTime(this, SystemClock.uptimeMillis() + (left % 1000).let { if (it == 0L) 1000 else it })
            } else if (running) {
                running = false
                onFinish?.invoke()
            }
        }
    }

    fun setOnTick(listener: (String, Long) -> Unit) {
        onTick = listener
    }

    fun setOnFinish(listener: () -> Unit) {
        onFinish = listener
    }

    fun onTimeTick(listener: (String, Long) -> Unit) = setOnTick(listener)
    fun onFinished(listener: () -> Unit) = setOnFinish(listener)

    fun start() {
        // A countdown already over shows zero and does not finish again.
        running = millisLeft(order) > 0
        tick.run()
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
    }

    companion object {
        /** Milliseconds left until the order is done, never below zero. */
        fun millisLeft(order: Order): Long {
            val date = order.date ?: return 0
            val doneAt = date.time + order.minutesToDone * 60_000L
            return (doneAt - System.currentTimeMillis()).coerceAtLeast(0)
        }
    }
}
