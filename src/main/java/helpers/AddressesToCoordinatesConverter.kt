package helpers

import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.geolocation.GeoCoordinates

/** Where a map of several addresses starts. */
object AddressesToCoordinatesConverter {
    /** The middle of the addresses that have both coordinates; null when none has. */
    fun toCoordinates(addresses: List<PickupAddress>?): GeoCoordinates? {
        // Addresses missing either coordinate are dropped rather than counted as zero.
        val points = addresses.orEmpty().filter { it.latitude != null && it.longitude != null }
        if (points.isEmpty()) return null
        // Plain averages: points at 10,20 and 20,40 give 15,30.
        return GeoCoordinates(points.map { it.latitude!!.toDouble() }.average(), points.map { it.longitude!!.toDouble() }.average())
    }
}
