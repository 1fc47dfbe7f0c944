package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.norneno.presentation.base.view.base.BaseTextView
import f2.DateFormats
import java.util.Date
import m2.setCustomTextStyle

/** A text with an optional leading icon; it can also show a date. */
class IconDateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    /** The date shown as text; null shows nothing. */
    var date: Date? = null
        /**
         * Renamed on the JVM because setDate(Date?) has the same signature.
         */
        @JvmName("putDate") set(value) {
            field = value
            // A null date clears the text to empty.
            text = value?.let { DateFormats.Formatter.format(it) }.orEmpty()
        }

    fun setDate(date: Date?) {
        this.date = date
    }

    fun setTextStyle(@StyleRes style: Int) = setCustomTextStyle(style)

    /** Puts the icon before the text; [needTint] colours it like the text. A value that is no drawable puts none. */
    fun setIcon(@DrawableRes icon: Int, needTint: Boolean = false) {
        val drawable = try {
            // mutate() keeps the colour filter off other users of the same drawable.
            ContextCompat.getDrawable(context, icon)?.mutate()
        } catch (e: Resources.NotFoundException) {
            // An id that names no drawable throws; catching it removes the icon instead.
            null
        }
        if (needTint) drawable?.setColorFilter(currentTextColor, PorterDuff.Mode.SRC_IN)
        // Relative: the icon goes at the start, so it moves to the right in right-to-left layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }
}
