/*
 * Edit text field that, when inflated from XML, reads the android:hint resource again and resolves
 * it through ResourceUtils, then tints its cursor with the theme's primary color.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.presentation.base.view.EditTextTint
import utils.ResourceUtils
import m2.ThemeColors

class BaseEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatEditText(context, attrs) {

    init {
        if (attrs != null) {
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.BaseEditText, 0, 0)
            // Zero means there was no hint or it was a literal string, and a literal keeps the
            // hint the parent constructor already applied.
            val hintResourceId: Int = typedArray.getResourceId(R.styleable.BaseEditText_android_hint, 0)
            if (hintResourceId != 0) {
                // Layout preview (edit mode) uses the plain context lookup instead.
                hint = if (!isInEditMode) ResourceUtils.getString(hintResourceId) else context.getString(hintResourceId)
            }
            typedArray.recycle()
        }
        setCursorDrawableColor(ThemeColors.getPrimaryColor(context))
    }

    private fun setCursorDrawableColor(color: Int) {
        try {
            EditTextTint.setCursorColor(this, color)
        } catch (exception: Exception) {
            CrashlyticsManager.logThrowable(exception)
        }
    }

}
