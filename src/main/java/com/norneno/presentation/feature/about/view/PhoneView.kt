/*
 * A tappable card that shows a phone number. setPhone fills in the text and makes a click dial
 * that number through IntentLauncher.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import m2.findViewLazy
import intents.IntentLauncher

class PhoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {
    private val phoneTextView by findViewLazy<TextView>(R.id.about_phone_text)

    fun setPhone(phone: String) {
        phoneTextView.text = phone
        // Each call replaces the click listener, so the most recently set number is the one
        // dialled.
        setOnClickListener { dialPhone(phone) }
    }

    private fun dialPhone(phone: String) {
        try {
            IntentLauncher.dial(context, phone)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
        }
    }

}
