/*
 * The list copy and the float offset are shared by drawing and touch. onDraw places each item by
 * its distance from the offset, a drag moves the offset, and releasing snaps it to the nearest
 * whole item and reports that item to the listener. setData clamps the kept selection to the new
 * list; setSelectedItemPosition does not check its position.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import m2.ThemeColors
import kotlin.math.roundToInt

/**
 * A wheel of texts (each item's toString()), the selected one in the middle; dragging turns it and
 * the item that stops in the middle is reported as selected.
 */
open class WheelPicker(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any, position: Int)
    }

    private var data: List<*> = emptyList<Any>()
    private var listener: OnItemSelectedListener? = null
    private val itemHeight = resources.displayMetrics.density * 40
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = resources.displayMetrics.scaledDensity * 18
    }

    /** How far the wheel is turned, in items (fractions while dragging). */
    private var offset = 0f
    private var touchY = 0f

    var currentItemPosition: Int = 0
        private set

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun setData(data: List<*>) {
        // The copy keeps later changes to the caller's list from shifting the wheel.
        this.data = data.toList()
        // Keeps the old position if it still fits, else clamps it; e.g. position 7 with a new
        // 3-item list becomes 2, and an empty list gives 0.
        setSelectedItemPosition(currentItemPosition.coerceIn(0, (data.size - 1).coerceAtLeast(0)), false)
    }

    fun setSelectedItemPosition(position: Int, animated: Boolean) {
        currentItemPosition = position
        // With the offset equal to the position, the chosen item is drawn exactly in the middle.
        offset = position.toFloat()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for five 40dp rows, 200dp in all, unless the parent's height spec forces something
        // else.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize((itemHeight * VISIBLE_ITEM_COUNT).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        data.forEachIndexed { index, item ->
            val y = middle + (index - offset) * itemHeight
            // Items more than one row beyond the top or bottom edge are not drawn.
            if (y < -itemHeight || y > height + itemHeight) return@forEachIndexed
            paint.color = if (index == currentItemPosition) ThemeColors.getPrimaryColor(context) else ThemeColors.getAttrColor(context, android.R.attr.textColorSecondary)
            // Subtracting half of ascent plus descent centres the glyphs on y instead of putting
            // the baseline there.
            canvas.drawText(item.toString(), width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchY = event.y
            MotionEvent.ACTION_MOVE -> {
                // Dragging the finger up turns the wheel forward; e.g. a 60px drag with 40px rows
                // adds 1.5 items. The offset stays between the first and last item.
                offset = (offset + (touchY - event.y) / itemHeight).coerceIn(0f, data.size - 1f)
                touchY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Rounding snaps to the nearest item: an offset of 2.5 becomes 3, since roundToInt
                // rounds halves up.
                setSelectedItemPosition(offset.roundToInt(), false)
                // A null element at that position ends the gesture without telling the listener.
                listener?.onItemSelected(this, data[currentItemPosition] ?: return true, currentItemPosition)
            }
        }
        return true
    }

    private companion object {
        const val VISIBLE_ITEM_COUNT = 5
    }
}
