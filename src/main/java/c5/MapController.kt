package c5

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.geolocation.GeoCoordinates
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District

/** A map the screens show: camera, the city's districts, the pickup points, and what the user picks on it. */
abstract class MapController(context: Context) : View(context) {
    /** [action] runs once the map is ready, after [start]. */
    abstract fun setMapOnInit(action: () -> Unit)
    abstract fun start()
    /**
     * Both show methods take null.
     */
    abstract fun showPolygons(city: City?)
    abstract fun showPickups(pickups: List<PickupAddress>?)
    abstract fun moveCamera(point: GeoCoordinates, zoom: Float)
    abstract fun showTitle(title: String)
    /**
     * The host passes its lifecycle events on through this method.
     */
    abstract fun onLifecycleEvent(event: Lifecycle.Event)
    /**
     * The listener gets the picked point and the districts there, as a nullable list.
     */
    abstract fun setSelectAddressListener(listener: (GeoCoordinates, List<District>?) -> Unit)
    abstract fun setCameraMoveListener(listener: (GeoCoordinates) -> Unit)
    abstract fun setSelectPickupAddressListener(listener: (PickupAddress) -> Unit)
    abstract fun setSelectDistrictListener(listener: (District, String) -> Unit)
}
