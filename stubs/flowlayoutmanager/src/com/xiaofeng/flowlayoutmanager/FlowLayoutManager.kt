// Stand-in for the FlowLayoutManager library, which no registry here serves: a RecyclerView layout
// manager that places items left to right and starts a new row when the next one doesn't fit.
package com.xiaofeng.flowlayoutmanager

import androidx.recyclerview.widget.RecyclerView

/**
 * Unlike the library's manager, this one never scrolls.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {
    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        var left = paddingLeft
        var top = paddingTop
        var rowHeight = 0
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val width = getDecoratedMeasuredWidth(view)
            val height = getDecoratedMeasuredHeight(view)
            if (left + width > this.width - paddingRight && left > paddingLeft) {
                left = paddingLeft
                top += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(view, left, top, left + width, top + height)
            left += width
            rowHeight = maxOf(rowHeight, height)
        }
    }
}
