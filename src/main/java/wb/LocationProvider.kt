package wb

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

/** The device's position, from Android's LocationManager. */
object LocationProvider {
    /** Calls back with the newest last-known fix of any provider; null without permission or fix. */
    fun getLastLocation(context: Context, callback: (Location?) -> Unit) {
        // Only fine location is checked, so with coarse permission alone the callback gets null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback(null)
            return
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Calls back at once on the caller's thread. maxByOrNull gives null when no enabled
        // provider has a fix.
        callback(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
    }
}
