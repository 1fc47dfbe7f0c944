package k6

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

/** Whether the device's location is switched on. */
object LocationAvailability {
    /**
     * Only whether location is on in settings, not whether the app has permission.
     */
    fun isEnabled(context: Context): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
}
