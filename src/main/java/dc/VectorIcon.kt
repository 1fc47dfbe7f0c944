/*
 * Reads a vector drawable's XML by hand into a list of named paths and draws them itself, scaled
 * from the viewport to the bounds. Callers look a path up by name and change its fill or add an
 * outline. Each change invalidates the drawable so it redraws. Alpha and colour filter are set on
 * the one Paint shared by every path.
 */
package dc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser

/** A vector drawable whose named paths can be recoloured one by one. */
class VectorIcon(context: Context, @DrawableRes res: Int) : Drawable() {
    /** One named path of the vector and its fill. */
    inner class VectorPath(val name: String?, val path: Path, @ColorInt private var fill: Int) {
        fun setFillColor(@ColorInt color: Int) {
            fill = color
            invalidateSelf()
        }

        fun getFillColor() = fill

        fun fill(@ColorInt color: Int) = setFillColor(color)

        /** Outlines the path with [color] as well. */
        fun stroke(@ColorInt color: Int) {
            stroke = color
            invalidateSelf()
        }

        /**
         * Null means no outline, so draw paints only the fill.
         */
        @ColorInt
        internal var stroke: Int? = null
    }

    private val paths = mutableListOf<VectorPath>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * These defaults stay when the vector tag gives no viewport size.
     */
    private var viewportWidth = 24f
    private var viewportHeight = 24f
    private val density = context.resources.displayMetrics.density

    init {
        val parser = context.resources.getXml(res)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags named vector or path are read; attributes are looked up in the
            // android namespace, and all other tags are skipped.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "vector" -> {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", viewportWidth)
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", viewportHeight)
                }
                "path" -> paths.add(VectorPath(
                    parser.getAttributeValue(ANDROID, "name"),
                    PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                    parser.getAttributeIntValue(ANDROID, "fillColor", Color.BLACK)
                ))
            }
        }
        parser.close()
    }

    /**
     * When names repeat, the first path wins; null when no path matches.
     */
    fun getPathByName(name: String): VectorPath? = paths.firstOrNull { it.name == name }

    /**
     * Throws IllegalArgumentException naming the path when none has that name.
     */
    fun path(name: String): VectorPath = requireNotNull(getPathByName(name)) { "No path $name" }

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Maps viewport units to pixels: a 24 by 24 viewport in 48 by 48 bounds scales by 2 on
        // each axis.
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight)
        paths.forEach {
            // Style and colour are set again for each path, because an outline drawn before leaves
            // the shared paint in stroke mode.
            paint.style = Paint.Style.FILL
            paint.color = it.getFillColor()
            canvas.drawPath(it.path, paint)
            it.stroke?.let { stroke ->
                paint.style = Paint.Style.STROKE
                paint.color = stroke
                canvas.drawPath(it.path, paint)
            }
        }
        canvas.restore()
    }

    /**
     * Viewport units count as dp: 24 at density 2 gives 48 pixels.
     */
    override fun getIntrinsicWidth() = (viewportWidth * density).toInt()

    override fun getIntrinsicHeight() = (viewportHeight * density).toInt()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
