package c4

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.Date
import p4.TimeTextFormatter

/**
 * Counts down, once a second on the main looper, to [target]: each tick gives the time left as
 * "HH:mm:ss" put into the pattern; finishes when it reaches zero while running.
 */
class CountdownTimer(private val target: Date?) {
    private val handler = Handler(Looper.getMainLooper())
    private var pattern = "%s"
    private var onTick: ((String) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val left = left()
            onTick?.invoke(String.format(pattern, TimeTextFormatter.format(left)))
            if (left > 0) {
                // Waits until the time left crosses a whole second, e.g. 3450 ms left waits 450
                // ms; an exact second waits 1000 ms.
                handler.postAtTime(this, SystemClock.uptimeMillis() + (left % 1000).let { if (it == 0L) 1000 else it })
            } else if (running) {
                running = false
                onFinish?.invoke()
            }
        }
    }

    /**
     * A null target counts as already reached; the result is never negative.
     */
    private fun left(): Long = ((target?.time ?: 0) - System.currentTimeMillis()).coerceAtLeast(0)

    fun setPattern(pattern: String) {
        this.pattern = pattern
    }

    fun setOnTickListener(listener: (String) -> Unit) {
        onTick = listener
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    fun start() {
        handler.removeCallbacks(tick)
        // A target already past leaves running false, so the tick shows zero once and onFinish
        // never runs.
        running = left() > 0
        tick.run()
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
    }
}
