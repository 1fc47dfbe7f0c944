/*
 * A full-screen map of pickup branches and/or districts under a toolbar whose back button
 * navigates back. The layout is inflated in init. setDisplayMode then picks the title and the
 * visible map layers and forwards map selections to this view's two listener properties.
 */
package com.norneno.presentation.feature.pickup.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleObserver

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.locations.District
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.maps.GeoLocationView

import m2.bindView
import m2.getNavigator

class BranchAddressMapView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    val mapView by bindView<GeoLocationView>(R.id.pickupAddressesMap)
    private val pickupToolbar by bindView<FSToolbar>(R.id.pickupAddressesMapToolbar)
    var selectAddressListener: ((address: PickupAddress) -> Unit)? = null
    var selectDistrictListener: ((district: District, clickType: String) -> Unit)? = null

    init {
        // The toolbar used on the next step belongs to this inflated layout, so inflation has to
        // come first.
        inflate(context, R.layout.custom_pickup_addresses_map_view, this)

        pickupToolbar.navigationClickListener = { getNavigator().back() }
    }

    fun setDisplayMode(showPickups: Boolean, showDistricts: Boolean) {
        // When both flags are true, the pickup title wins.
        pickupToolbar.setTitle(if (showPickups) R.string.about_pickup_address else R.string.location_districts)
        mapView.showMap(
            isVisiblePolygons = showDistricts,
            isVisiblePickups = showPickups,
            padding = 15,
            zoom = 12.35f
        )
        // These lambdas read selectAddressListener and selectDistrictListener when a selection
        // happens, not when they are set. Listeners assigned after this call still get events.
        // Until setDisplayMode runs, map selections are not forwarded.
        mapView.selectPickupAddressListener = { address -> selectAddressListener?.invoke(address) }
        mapView.selectDistrictListener = { district, clickType -> selectDistrictListener?.invoke(district, clickType) }
    }
}
