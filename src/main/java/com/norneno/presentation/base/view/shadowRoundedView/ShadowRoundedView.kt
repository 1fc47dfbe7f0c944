package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import m2.ThemeColors
import m2.dpToPx

/**
 * A card: its children sit on a rounded rectangle in the theme's background colour with a shadow
 * around it. The card is inset from the view's edges by the content margins plus room for the
 * shadow; the children are padded the same way, so they stay on the card.
 */
open class ShadowRoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val radius = resources.getDimension(R.dimen.main_radius)
    /**
     * 4dp; at density 2 that is 8px, which gives a 4px blur and a 2px downward offset.
     */
    private val shadowSize = context.dpToPx(SHADOW_DP).toFloat()
    private val margins = RectF()
    private val card = RectF()
    private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeColors.getAttrColor(context, R.attr.colorBackground)
    }

    init {
        // A FrameLayout skips onDraw by default; without this the card is never drawn.
        setWillNotDraw(false)
        setShadowColor(ThemeColors.getAttrColor(context, R.attr.colorShadow))
        setContentMargins(0, 0, 0, 0)
    }

    fun setShadowColor(@ColorInt color: Int) {
        // The shadow belongs to the paint, so it is drawn with the card.
        cardPaint.setShadowLayer(shadowSize / 2, 0f, shadowSize / 4, color)
        invalidate()
    }

    /** Insets the card (and its content) from the view's edges, in pixels. */
    fun setContentMargins(left: Int, top: Int, right: Int, bottom: Int) {
        margins.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // The padding is the margin plus the whole shadow size: with zero margins and an 8px
        // shadow, every side gets 8px.
        val inset = shadowSize.toInt()
        setPadding(left + inset, top + inset, right + inset, bottom + inset)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Recomputed on every draw, so the card follows size changes.
        card.set(
            margins.left + shadowSize, margins.top + shadowSize,
            width - margins.right - shadowSize, height - margins.bottom - shadowSize
        )
        canvas.drawRoundRect(card, radius, radius, cardPaint)
        // Children are drawn after onDraw, so they sit on top of the card.
        super.onDraw(canvas)
    }

    private companion object {
        const val SHADOW_DP = 4
    }
}
