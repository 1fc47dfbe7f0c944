package checkout

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The location permission an order is sent with. */
object LocationChecker {
    private const val REQUEST_CODE = 7

    /** True when granted; otherwise, with [request], asks the user for it. */
    fun checkPermission(context: Context, request: Boolean): Boolean {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return true
        // Asking needs an Activity; from another context nothing is asked. Either way false comes
        // back now, and the answer arrives later with REQUEST_CODE.
        if (request && context is Activity) ActivityCompat.requestPermissions(context, arrayOf(permission), REQUEST_CODE)
        return false
    }
}
