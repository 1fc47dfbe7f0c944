/*
 * Keeps the state and drawing of one box of a PIN input: its text, whether it is active, its size
 * and its paints. The owning view calls setup once for theme colours and stroke width, and resize
 * when its size changes. It then calls updateText and setActive as input changes, and draw after
 * moving the canvas to the box.
 */
package cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors

/** One cell of a PIN field, drawn by the field: a box with its digit, "-" while empty. */
class PinCell {
    private var text = "-"
    private var active = false
    private var width = 0f
    private var height = 0f
    private val bounds = RectF()
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var activeColor = 0
    private var idleColor = 0

    fun setup(context: Context, view: View) {
        activeColor = ThemeColors.getPrimaryColor(context)
        idleColor = ThemeColors.getAttrColor(context, R.attr.colorIcon)
        boxPaint.strokeWidth = ThemeColors.dpToPx(context, 2)
        textPaint.color = ThemeColors.getAttrColor(context, R.attr.colorMainText)
        // Redraws the view so the new colours show at once.
        view.invalidate()
    }

    fun text(): String = text

    fun updateText(text: String) {
        this.text = text
    }

    fun resize(width: Float, height: Int) {
        this.width = width
        this.height = height.toFloat()
        // Digits are half the box height: a 100 px box draws 50 px text.
        textPaint.textSize = height * 0.5f
    }

    fun width(): Float = width

    fun height(): Float = height

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun bounds(): RectF = bounds

    /** Draws at the origin; the field translates the canvas to the cell's place. */
    fun draw(canvas: Canvas) {
        boxPaint.color = if (active) activeColor else idleColor
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole line inside the box.
        val inset = boxPaint.strokeWidth / 2
        canvas.drawRect(inset, inset, width - inset, height - inset, boxPaint)
        // "-" means empty and draws nothing. The baseline (height - ascent - descent) / 2 centres
        // the glyphs: height 100, ascent -40 and descent 10 give 65, so the text spans 25 to 75.
        if (text != "-") canvas.drawText(text, width / 2, (height - textPaint.ascent() - textPaint.descent()) / 2, textPaint)
    }
}
