/*
 * A Builder collects the EditText and a colour, build() makes an EditTextTint, and commit()
 * applies the colour in one pass: background tint, then the cursor through the companion helper,
 * then each of the three selection handles. The companion's setCursorColor can also be called on
 * its own, without a builder.
 */
package com.norneno.presentation.base.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat

/**
 * Tints an EditText's underline, cursor and selection handles. Cursor and handles can be set
 * only from Android 10 on; before that they keep the platform look.
 */
class EditTextTint private constructor(private val editText: EditText, private val color: Int) {

    fun commit() {
        // The underline is the background; a single-colour list gives it the same colour in every
        // state.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color))
        setCursorColor(editText, color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tinted(editText.textSelectHandle)?.let { editText.setTextSelectHandle(it) }
            tinted(editText.textSelectHandleLeft)?.let { editText.setTextSelectHandleLeft(it) }
            tinted(editText.textSelectHandleRight)?.let { editText.setTextSelectHandleRight(it) }
        }
    }

    /**
     * mutate() gives the drawable its own state, so tinting it leaves other views that share the
     * resource alone; a null handle stays null and its setter is skipped.
     */
    private fun tinted(drawable: Drawable?) = drawable?.mutate()?.apply { setTint(color) }

    class Builder(private val editText: EditText) {
        @ColorInt
        private var color = 0

        /**
         * Returns the builder, so calls chain; build() uses the last colour given here.
         */
        fun tintColor(@ColorInt color: Int) = apply { this.color = color }

        fun build() = EditTextTint(editText, color)
    }

    companion object {
        /**
         * Does nothing below Android 10 or when the EditText has no cursor drawable; the tinted
         * copy is set back so the EditText draws it.
         */
        fun setCursorColor(editText: EditText, @ColorInt color: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.textCursorDrawable?.mutate()?.let {
                    it.setTint(color)
                    editText.textCursorDrawable = it
                }
            }
        }
    }
}
