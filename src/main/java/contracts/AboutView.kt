/*
 * The presenter drives this contract: it toggles progress, passes the about data with phone,
 * schedule and pickup points, and can put those points on a map.
 */
package contracts

import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.TimePeriod

/** The about screen, as its presenter drives it. */
interface AboutView {
    fun showProgress()
    fun hideProgress()
    fun setRefreshListener(refreshListener: () -> Unit)
    fun showAbout(about: About, phone: String?, days: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?)
    fun showPickupAddressesOnMap(pickupAddresses: List<PickupAddress>?)
    fun scrollToSchedule()
}
