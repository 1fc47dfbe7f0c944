/*
 * Shows one pickup point as a row with its title and address; the arrow view's visibility depends
 * on both coordinates being present. bindAddress fills the row and installs a click handler that
 * passes all five bound values to addressListener. The listener is read when the click happens, so
 * it may be assigned before or after binding. hideDivider lets the code that owns a list remove
 * this row's divider.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import m2.bindView
import m2.hide
import m2.setVisible
import n3.Refreshable

class PickupAddressesView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Refreshable {

    private val namesView by bindView<TextView>(R.id.about_name_text)
    private val addressesView by bindView<TextView>(R.id.about_address_text)
    private val arrowRight by bindView<View>(R.id.about_address_arrow)
    private val dividerView by bindView<View>(R.id.about_divider)

    /**
     * Takes the title, address, latitude, longitude and phone, in that order. While it is null, a
     * click on the row does nothing.
     */
    var addressListener: ((String, String, Float?, Float?, String?) -> Unit)? = null

    fun bindAddress(title: String,
                    address: String,
                    latitude: Float?,
                    longitude: Float?,
                    phone: String?) {
        namesView.text = title
        addressesView.text = address
        arrowRight.setVisible(latitude != null && longitude != null)
        setOnClickListener { addressListener?.invoke(title, address, latitude, longitude, phone) }
    }

    override fun hideDivider() {
        dividerView.hide()
    }
}
