package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.norneno.presentation.base.view.base.BaseImageView

/** Icon image, tinted like every BaseImageView. */
open class IconImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseImageView(context, attrs, defStyleAttr)
