/*
 * Shows a PIN as a row of PinCell objects drawn in place of the EditText's own text. A TextWatcher
 * compares the text length before and after each edit. Growth feeds each new character into the
 * active cell, while shrinkage clears one cell. mActiveCellIndex is the shared cursor for typing,
 * deleting, tapping and the cells' active flags. onMeasure sets the height from the cell width,
 * and onSizeChanged resizes the cells and rebuilds the bounds that findCellAt uses for taps.
 */
package com.norneno.presentation.base.view.pinCode

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.NorneNo.KorkinoVashiSushi.R
import resources.StyleableAttrs
import cells.PinCell
import m2.ThemeColors
import m2.ViewUtils
import kotlin.math.roundToInt

class PinEntryEditText @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    AppCompatEditText(context, attr) {

    private val mCells: MutableList<PinCell> = mutableListOf()
    private var mCellCount = 0

    private var mCellSpacing = ThemeColors.dpToPx(context, 8)
    private var mActiveCellIndex = 0

    private var pinCodeListener: ((String) -> Unit)? = null

    /**
     * Empty cells hold "-", which maps to "", so cells "1","2","-","-" give "12".
     */
    val pinCode: String
        get() = mCells.joinToString(separator = "") {
            if (it.text() == "-") "" else it.text()
        }

    private fun initCells(cellCount: Int) {
        mCells.clear()
        for (i in 0 until cellCount) {

            val cell = PinCell()
            cell.setup(context, this)
            mCells.add(cell)
        }
    }

    /**
     * Deletes a digit at the current position.
     */
    private fun deleteDigit() {
        // A filled active cell is cleared in place. If it is already empty, the cursor steps back
        // and clears the cell before it. With 4 cells filled, the cursor stays on index 3, so the
        // first delete clears cell 3 and the next moves to cell 2.
        if (mCells[mActiveCellIndex].text() != "-") {
            setTextCell("-")
        } else {
            moveBack()
            setTextCell("-")
        }
    }

    /**
     * The cursor stops on the last cell, so extra digits overwrite it. The listener gets the
     * joined pin after every digit.
     */
    private fun enterDigit(digit: String) {
        setTextCell(digit)
        moveForward()
        pinCodeListener?.invoke(pinCode)
    }

    /**
     * Clicks are ignored; taps go through onTouchEvent instead.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        /* Disabled */
    }

    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback) {
        throw RuntimeException("setCustomSelectionActionModeCallback() not supported.")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Cell sizes and bounds are only rebuilt when the view size actually changes.
        if (w != oldw || h != oldh) {
            val cellWidth = computeCellWidth(width)

            for (pc in mCells) {
                pc.resize(cellWidth, h)
            }

            // The size changed, so the cell bounds have to be recomputed
            layoutCells()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateHeight()
    }

    /**
     * super.onDraw is not called, so the EditText's own text is never painted. The x advance
     * matches layoutCells, so the drawn positions line up with the tap bounds.
     */
    override fun onDraw(canvas: Canvas) {
        var x = paddingLeft.toFloat()

        for (pc in mCells) {
            canvas.save()
            canvas.translate(x, 0f)
            pc.draw(canvas)
            x += pc.width() + mCellSpacing
            canvas.restore()
        }
    }

    /**
     * Calculates the required width of a single pin cell so that the
     * contents and all cells can fit with our current dimensions.
     *
     * @param currentWidth - the width we have to work with, take left
     * and right padding and spaces into consideration when calculating
     * the width
     * @return a cell width that allows the full content to fit
     */
    private fun computeCellWidth(currentWidth: Int): Float {

        val totalWidth = currentWidth - this.paddingLeft - this.paddingRight
        // Each gap costs spacing, and the cells share what is left. For example, width 400,
        // padding 20 and 20, spacing 8 and 4 cells give (360 - 24) / 4 = 84.
        return (totalWidth - ((mCellCount - 1) * mCellSpacing)) / mCellCount
    }

    fun setPinCodeListener(listener: ((String) -> Unit)?) {
        pinCodeListener = listener
    }

    /**
     * Every cell is reset to "-" and the cursor returns to 0. pinCodeListener is not invoked.
     */
    fun clearPin() {
        mCells.forEach {
            it.updateText("-")
        }
        setActiveCell(0)
    }

    init {
        // Removing the background and using a tiny text size keep the native EditText rendering
        // out of sight.
        setBackgroundResource(0)
        paint.textSize = 0.01f

        val array = context.obtainStyledAttributes(attr, StyleableAttrs.PinEntryEditText)
        // The cell count defaults to 4 when the attribute is absent.
        mCellCount = array.getInteger(R.styleable.PinEntryEditText_pinCellCount, 4)
        array.recycle()

        initCells(mCellCount)
        // Text selection actions are not offered for the pin field
        super.setCustomSelectionActionModeCallback(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

            override fun onDestroyActionMode(mode: ActionMode?) {}
        })

        setActiveCell(0)

        this.addTextChangedListener(object : TextWatcher {
            private var mPreviousLength = 0
            private var mIsDeleting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This length is what onTextChanged compares against to tell typing from deleting.
                mPreviousLength = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null) return

                val newLength = s.length
                // Any shrink counts as one deletion, however many characters were removed.
                mIsDeleting = mPreviousLength > newLength

                if (mIsDeleting) {
                    deleteDigit()
                } else {
                    // Only the appended tail is replayed. Going from length 2 to 5 enters the last
                    // 3 characters one by one, without filtering them.
                    val delta = s.takeLast(s.length - mPreviousLength)
                    delta.forEach {
                        enterDigit(it.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun moveForward() {
        if (mActiveCellIndex >= mCellCount - 1) {
            // There are no more cells to advance to.
            return
        }

        setActiveCell(mActiveCellIndex + 1)
    }

    private fun moveBack() {
        if (mActiveCellIndex == 0) {
            // There are no more cells to go back to.
            return
        }

        setActiveCell(mActiveCellIndex - 1)
    }

    private fun setActiveCell(newPos: Int) {
        requestFocus()

        mActiveCellIndex = newPos
        // Exactly one cell is flagged active, the one at newPos.
        mCells.forEachIndexed { index, pc -> pc.setActive(newPos == index) }

        invalidate()
    }

    private fun layoutCells() {
        var x = paddingLeft.toFloat()

        for (pc in mCells) {

            // These bounds span from x to x plus the cell width, and from 0 to the cell height.
            pc.bounds().set(x, 0f, pc.width() + x, pc.height())

            x += pc.width() + mCellSpacing
        }
    }

    private fun setTextCell(text: String) {
        mCells[mActiveCellIndex].updateText(text)
        invalidate()
    }

    private fun updateHeight() {
        // Portrait uses a ratio of 1.35 and other orientations 0.6. A cell width of 84 gives a
        // height of 113 (113.4 rounded) or 50 (50.4 rounded).
        val heightToWidthRatio = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 1.35F else 0.6F
        val height = (computeCellWidth(measuredWidth) * heightToWidthRatio).roundToInt()
        setMeasuredDimension(measuredWidth, height)
    }

    /**
     * The touch is always consumed. A tap outside every cell keeps the current cursor but still
     * calls ViewUtils.showKeyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val i = findCellAt(event.x, event.y)
        if (i >= 0) {
            setActiveCell(i)
        }

        ViewUtils.showKeyboard(this)
        return true
    }

    private fun findCellAt(x: Float, y: Float): Int {
        var index = -1

        // The loop checks every cell, so the last cell whose bounds contain the point wins; -1
        // means there was no hit.
        for ((i, pc) in mCells.withIndex()) {
            if (pc.bounds().contains(x, y)) {
                index = i
            }
        }

        return index

    }

    /**
     * Orientation affects the height ratio, so the height is recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateHeight()
    }

}
