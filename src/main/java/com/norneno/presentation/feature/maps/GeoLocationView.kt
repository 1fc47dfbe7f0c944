/*
 * Hosts a map controller inside a dialog-style layout and exposes it to callers as a view. showMap
 * stores flags, padding and zoom in fields, then creates the map once, whose init callback reads
 * those fields, so they must be set before initMap runs. Later showMap calls re-attach the same
 * controller to the frame instead of building a new one. Map events are forwarded to the public
 * listener properties, and lifecycle events from a registered owner are passed to the map. The
 * my-location button requests location permission, offers the settings page when location is off,
 * and centers the camera on the last known position.
 */
package com.norneno.presentation.feature.maps

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import c5.MapController
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.geolocation.GeoCoordinates
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.presentation.base.view.PrimaryFloatingActionButtonView
import com.norneno.presentation.feature.main.activity.MainActivity
import k6.DimensionUtils
import k6.LocationAvailability
import info.AppInfo
import m2.iconTint
import m2.lazyFindView
import m2.showWarning
import q1.AppConfig
import dialog.negativeButton
import dialog.positiveButton
import wb.LocationProvider
import wb.MapViewImpl

class GeoLocationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LifecycleEventObserver {

    private val geolocationMyLocation: PrimaryFloatingActionButtonView by lazyFindView(this, R.id.geolocationMyLocation)
    private val geolocationMapView: FrameLayout by lazyFindView(this, R.id.geolocationMapView)
    private val centerMarker: ImageView by lazyFindView(this, R.id.center_marker)

    init {
        inflate(context, R.layout.custom_dialog_geolocation, this)
    }

    /**
     * Read once at construction, so a later change of the current city does not affect the
     * polygons or fallback center, while the pickups are re-read from AppConfig when the map
     * initializes.
     */
    private val city = AppConfig.currentCity()
    private var mapView: MapController? = null
    private var visiblePolygons = false
    private var visiblePickups = false
    private var padding = 0
    private var zoom: Float = 17.1f

    /**
     * Receives the tapped point and the district list reported by the map; the list may be null.
     */
    var onAddressReturned: ((GeoCoordinates, List<District>?) -> Unit)? = null
    var cameraMoveListener: ((GeoCoordinates) -> Unit)? = null
    var selectPickupAddressListener: ((PickupAddress) -> Unit)? = null
    var selectDistrictListener: ((District, String) -> Unit)? = null

    /**
     * The null guard keeps one controller per view, so the listeners and init callback are set up
     * only on the first call.
     */
    private fun initMap(city: City?, startPosition: GeoCoordinates?) {
        if (mapView == null) {
            mapView = MapViewImpl(context)

            val additional = resources.getDimension(R.dimen.additional_map_margin).toInt()
            // Shadows the field: the dp value is converted to pixels and the dimension, already in
            // pixels, is added, e.g. 10 dp at density 2 plus 8 gives 28.
            val padding = DimensionUtils.dpToPx(this.padding) + additional

            if (padding >= 0) (geolocationMyLocation.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = padding
                geolocationMyLocation.layoutParams = this
            }

            mapView?.setMapOnInit {
                // The bottom inset drops by 25 only when it is at least 25, e.g. 30 becomes 5
                // while 20 stays 20.
                if (padding >= 0) mapView?.setPadding(
                    DimensionUtils.dpToPx(5),
                    0,
                    16,
                    if (padding < 25) padding else padding - 25
                )

                if (visiblePolygons) {
                    mapView?.showPolygons(city)
                }

                if (visiblePickups) {
                    val pickups = AppConfig.currentCity()?.pickupAddresses

                    mapView?.showPickups(pickups)
                }

                // Without a start position the camera centers on the city
                if (startPosition != null) moveCamera(startPosition, zoom)
                else moveCamera(
                    GeoCoordinates(
                        city?.latitude?.toDouble() ?: 0.0, city?.longitude?.toDouble() ?: 0.0
                    ), zoom
                )
            }

            mapView?.start()

            // Each wrapper reads its property when an event fires, so callers may assign or
            // replace listeners after showMap.
            mapView?.setSelectAddressListener { point, address ->
                onAddressReturned?.invoke(point, address)
            }
            mapView?.setCameraMoveListener {
                cameraMoveListener?.invoke(it)
            }
            mapView?.setSelectPickupAddressListener {
                selectPickupAddressListener?.invoke(it)
            }
            mapView?.setSelectDistrictListener { district, clickType ->
                selectDistrictListener?.invoke(district, clickType)
            }
        }

        geolocationMapView.apply {
            // Detaching first keeps repeated showMap calls from adding the same controller while
            // it still has a parent.
            removeAllViews()
            mapView?.let { addView(it) }
        }
    }

    private fun onMyLocationClick(view: View) {
        // Permission is requested only when the view sits in MainActivity; other hosts skip
        // straight to the location check.
        val activity = context as? MainActivity

        activity?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1234)
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1234
                )
            }
        }

        // The settings prompt appears when the device's location is turned off.
        if (!LocationAvailability.isEnabled(context)) {

            // Offers to open the app's system settings page
            context.showWarning(R.string.warning_enable_geolocation) {
                positiveButton(R.string.geolocation_go_to_options) {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    ).apply {
                        // The package scheme points the settings screen at this app's own details
                        // page.
                        data = Uri.fromParts("package", AppInfo.packageName(), null)
                    }
                    // Qualified so the view's context is used rather than the receiver of the
                    // dialog block.
                    ContextCompat.startActivity(this@GeoLocationView.context, intent, null)
                }
                negativeButton {}
            }
        }

        // Runs whatever the permission outcome; a null location leaves the camera where it is,
        // otherwise it moves at zoom 18.
        LocationProvider.getLastLocation(context) {
            it?.let { loc ->
                mapView?.moveCamera(
                    GeoCoordinates(loc.latitude, loc.longitude),
                    18.0f
                )
            }
        }
    }

    private fun setVisibleMarker(visible: Boolean) {
        // The tint comes from iconTint on every call, so it follows the context's current theme.
        ImageViewCompat.setImageTintList(
            centerMarker,
            ColorStateList.valueOf(
                iconTint(
                    context
                )
            )
        )
        centerMarker.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Values passed on a later call are stored but do not rebuild a map that already exists.
     */
    fun showMap(
        startPosition: GeoCoordinates? = null,
        isVisibleMarker: Boolean = false,
        isVisiblePolygons: Boolean = false,
        isVisiblePickups: Boolean = false,
        padding: Int = 0,
        zoom: Float = 17.1f
    ) {
        visiblePolygons = isVisiblePolygons
        visiblePickups = isVisiblePickups
        this.padding = padding
        this.zoom = zoom

        initMap(city, startPosition)
        setVisibleMarker(isVisibleMarker)
        setupMyLocationClick()
    }

    /**
     * Events reach the map only after showMap has created it; earlier ones are dropped.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        mapView?.onLifecycleEvent(event)
    }

    private fun setupMyLocationClick() {
        // Re-assigned on each showMap, replacing the previous listener rather than stacking a
        // second one.
        geolocationMyLocation.setOnClickListener { onMyLocationClick(it) }
    }

    /**
     * Like moveCamera below, this does nothing until showMap has created the map.
     */
    fun showTitle(title: String) {
        mapView?.showTitle(title)
    }

    fun moveCamera(point: GeoCoordinates, zoom: Float) {
        mapView?.moveCamera(point, zoom)
    }

    fun setMyLocationVisible(isVisible: Boolean) {
        geolocationMyLocation.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
