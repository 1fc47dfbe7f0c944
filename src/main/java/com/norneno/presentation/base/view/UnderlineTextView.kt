package com.norneno.presentation.base.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import com.norneno.presentation.base.view.base.BaseTextView

/**
 * Text view that underlines whatever text it is given.
 */
class UnderlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    /**
     * Every setText call routes here, so newly set text is always fully underlined; null shows as
     * empty text, as in a plain TextView.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        val spannableString = SpannableString(text ?: "")
        // The span covers the whole string, from 0 to its length. Empty text gets a zero-length
        // span.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        super.setText(spannableString, type)
    }
}
