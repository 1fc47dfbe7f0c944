package v2

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that can keep a width:height ratio (setImageSize) and, with MATRIX scaling, fill
 * its width with the image while keeping the image's top in view (setTopFill).
 */
class ScalableImageView(context: Context) : AppCompatImageView(context) {
    private var topFill = false
    private var ratioWidth = 0
    private var ratioHeight = 0

    fun setTopFill(enable: Boolean) {
        topFill = enable
        updateMatrix()
    }

    /** The view's height follows its width in the ratio [width]:[height]. */
    fun setImageSize(width: Int, height: Int) {
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A zero or negative part keeps the normal measure and avoids dividing by zero.
        if (ratioWidth > 0 && ratioHeight > 0) {
            // The height follows the width. With 16:9, a 320 px wide view is 180 px tall; integer
            // division rounds down.
            setMeasuredDimension(measuredWidth, measuredWidth * ratioHeight / ratioWidth)
        }
    }

    /**
     * The matrix depends on the view's width, so it is computed again whenever the frame is set.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean = super.setFrame(l, t, r, b).also { updateMatrix() }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    private fun updateMatrix() {
        val image = drawable ?: return
        // Without an image width or a view width there is no scale to compute.
        if (!topFill || scaleType != ScaleType.MATRIX || image.intrinsicWidth <= 0 || width == 0) return
        // The same scale on both axes keeps the image's proportions. With no translation, the
        // image's top stays at the view's top: a 100 px image in a 300 px view scales by 3.
        val scale = width.toFloat() / image.intrinsicWidth
        imageMatrix = Matrix().apply { setScale(scale, scale) }
    }
}
