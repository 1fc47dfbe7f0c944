/*
 * Text view that shows a Date through the shared DateFormats.Formatter, so every instance uses one
 * format; setDate replaces any text already shown.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.norneno.presentation.base.view.base.BaseTextView
import f2.DateFormats
import java.util.Date

class DateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    fun setDate(date: Date) {
        text = DateFormats.Formatter.format(date)
    }

}
