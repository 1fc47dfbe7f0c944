/*
 * Shows one sale as a card with a name, an image and a description that can be folded away. The
 * open or closed state lives on the bound Sale object (isShowDetail). bindSale applies that state
 * at once, with no animation. A click on the container flips the flag and animates toward the new
 * state. bindSale must run before any click, because sale is lateinit. onSizeChanged applies the
 * state again after layout.
 */
package com.norneno.presentation.feature.sale.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.sale.Sale
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import g1.ClickFeedback
import m2.ViewUtils

class SalesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val container by ViewUtils.findLazy<View>(this, R.id.sales_item_container)

    private val nameTextView by ViewUtils.findLazy<TextView>(this, R.id.sales_item_name)

    private val descriptionTextView by ViewUtils.findLazy<TextView>(this, R.id.sales_item_description)

    private val imageView by ViewUtils.findLazy<WebImageView>(this, R.id.sales_item_image)

    private val arrowImageView by ViewUtils.findLazy<ArrowView>(this, R.id.sale_arrow)

    /**
     * Set by bindSale. The click toggle writes isShowDetail back into this same object, so binding
     * the same Sale again restores its open or closed state.
     */
    private lateinit var sale: Sale

    /**
     * Snaps to the final state: full measured content height with the arrow turned when open, zero
     * height otherwise. Used on bind and after resize, where animating would be wrong.
     */
    private fun updateDetailVisibility() {
        if (sale.isShowDetail) {
            val height = ViewUtils.measureContentHeight(descriptionTextView)
            ViewUtils.setVisibleHeight(descriptionTextView, height)
            arrowImageView.setRotationArrow(true)
        } else {
            ViewUtils.setVisibleHeight(descriptionTextView, 0)
            arrowImageView.setRotationArrow(false)
        }
    }

    /**
     * Animated counterpart of updateDetailVisibility, both 300 ms. Opening accelerates and closing
     * decelerates, and the arrow rotates to match.
     */
    private fun animateDetail() {
        sale.let {
            if (it.isShowDetail) {
                ViewUtils.animateExpand(descriptionTextView, AccelerateInterpolator(), 300)
            } else {
                ViewUtils.animateCollapse(descriptionTextView, DecelerateInterpolator(), 300)
            }
            arrowImageView.rotateArrow(it.isShowDetail)
        }
    }

    fun bindSale(sale: Sale) {
        this.sale = sale
        nameTextView.text = sale.name
        descriptionTextView.text = sale.description
        imageView.loadImage(sale.imageUrl, true, scaleType = ImageView.ScaleType.CENTER_CROP)
        updateDetailVisibility()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView.setImageSize(25, 10)

        container.setOnClickListener { v ->
            sale.isShowDetail = !sale.isShowDetail
            animateDetail()
            ClickFeedback.perform()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The size can change before bindSale, and this guard keeps the lateinit from being read
        // too early. post defers the height update until after the current layout pass.
        if (this::sale.isInitialized) {
            post {
                updateDetailVisibility()
            }
        }
    }
}
