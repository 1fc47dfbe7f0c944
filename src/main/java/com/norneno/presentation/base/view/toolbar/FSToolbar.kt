/*
 * Builds a toolbar from the custom_toolbar layout, with a clickable navigation slot, a container
 * for action icons and a title, all coloured from theme attributes. The constructor inflates the
 * layout before it touches any bound view. It then installs a DefaultNavigationIconView and reads
 * the fsTitle and fsShowNavigation XML attributes. addIcon builds an icon view and hands it to a
 * ToolbarSearchAction to configure, and clearIcons empties that container. The container height
 * follows the screen orientation: it is set when the view attaches and again when a configuration
 * change reports a new orientation.
 */
package com.norneno.presentation.base.view.toolbar

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import m2.bindView
import m2.dpToPx
import m2.getAttrColor
import m2.getResColor
import m2.getResDimension
import m2.getResString
import m2.visibleOrGone
import toolbarviews.DefaultNavigationIconView
import toolbarviews.NavigationIconView
import toolbarviews.ToolbarSearchAction

class FSToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val toolbarNavigationView: FrameLayout by bindView(R.id.toolbarNavigationView)
    private val toolbarContainer: LinearLayout by bindView(R.id.toolbarContainer)
    private val toolbarTitle: BaseTextView by bindView(R.id.toolbarTitle)

    private val landscapeHeight: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.toolbar_height_landscape) }
    private val portraitHeight: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.toolbar_height_portrait) }

    /**
     * In the layout editor these use fixed dp sizes and the accent colour instead of the resource
     * and theme lookups.
     */
    private val iconSize = if (isInEditMode) context.dpToPx(22) else getResDimension(R.dimen.toolbar_icon_size)
    private val iconPadding = if (isInEditMode) context.dpToPx(7) else getResDimension(R.dimen.toolbar_icon_padding)
    val iconColor = if (isInEditMode) context.getResColor(R.color.color_accent, false) else context.getAttrColor(R.attr.colorToolbarIcon)

    var navigationClickListener: (() -> Unit)? = null

    /**
     * Replacing the view clears the slot first, so it holds at most one navigation view. Setting
     * null leaves the slot empty and hides it.
     */
    var navigationView: NavigationIconView? = null
        set(value) {
            field = value
            toolbarNavigationView.removeAllViews()
            toolbarNavigationView.visibleOrGone(navigationView != null)
            value?.let { toolbarNavigationView.addView(it) }
        }

    private var currentOrientation = 0

    init {
        inflate(context, R.layout.custom_toolbar, this)

        navigationView = DefaultNavigationIconView(context)
        navigationView?.setColor(iconColor)
        // The listener is read at click time, so navigationClickListener can be set or swapped
        // after construction.
        toolbarNavigationView.setOnClickListener { navigationClickListener?.invoke() }

        toolbarContainer.background = ColorDrawable(context.getAttrColor(R.attr.colorToolbar))
        toolbarTitle.setTextColor(context.getAttrColor(R.attr.colorToolbarText))

        val a = context.obtainStyledAttributes(attrs, R.styleable.FSToolbar)
        try {
            val titleRes = a.getResourceId(R.styleable.FSToolbar_fsTitle, 0)
            if (titleRes != 0) {
                val text = if (isInEditMode) context.getString(titleRes) else getResString(titleRes)
                setTitle(text)
            }
            val showNavigationView = a.getBoolean(R.styleable.FSToolbar_fsShowNavigation, false)
            // This runs after the navigationView setter above has shown the slot, so the slot
            // stays hidden unless the XML sets fsShowNavigation to true.
            toolbarNavigationView.visibleOrGone(showNavigationView)
        } finally {
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recorded so that onConfigurationChanged re-applies heights only when the orientation
        // really changes.
        currentOrientation = context.resources.configuration.orientation
        applyOrientation(currentOrientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        if (newConfig != null && currentOrientation != newConfig.orientation) {
            applyOrientation(newConfig.orientation)
        }
    }

    private fun applyOrientation(newOrientation: Int) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbarContainer.minimumHeight = landscapeHeight
            // Changing layoutParams.height does not trigger a layout by itself, hence the
            // requestLayout below. The params come from the inflated layout.
            toolbarContainer.layoutParams.height = landscapeHeight
        } else {
            toolbarContainer.minimumHeight = portraitHeight
            toolbarContainer.layoutParams.height = portraitHeight
        }

        requestLayout()
        currentOrientation = newOrientation
    }

    fun addIcon(item: ToolbarSearchAction) {
        val iconView = BaseImageView(context)
        // The width is the icon plus padding on both sides. In edit mode that is 22dp + 2 × 7dp =
        // 36dp, and the image is centred without scaling.
        val imageParams = FrameLayout.LayoutParams(iconSize + iconPadding * 2, FrameLayout.LayoutParams.MATCH_PARENT)
        iconView.layoutParams = imageParams
        iconView.setPadding(iconPadding, 0, iconPadding, 0)
        iconView.setImageColor(iconColor)
        iconView.scaleType = ImageView.ScaleType.CENTER
        toolbarContainer.addView(iconView)
        // Called after the view is in the container, so the action configures a view that is
        // already attached.
        item.setupIcon(iconView)
    }

    fun setTitle(resId: Int) {
        toolbarTitle.text = getResString(resId)
    }

    fun setTitle(text: String) {
        toolbarTitle.text = text
    }

    fun clearIcons() {
        // Removes every child of the container, whatever added it, not only the icons from
        // addIcon.
        toolbarContainer.removeAllViews()
    }
}
