/*
 * Supplies the portrait toolbar height in pixels as a no-argument function, so SearchView can hand
 * it straight to lazy.
 */
package com.norneno.presentation.base.view

import android.content.Context
import com.NorneNo.KorkinoVashiSushi.R

internal class PortraitToolbarHeight(val context: Context) : Function0<Int> {
    override fun invoke(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.toolbar_height_portrait)
    }
}
