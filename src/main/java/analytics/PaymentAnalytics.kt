// Stand-in for the analytics service, which can't run here: each event is logged through android.util.Log.
package analytics

import android.util.Log

object PaymentAnalytics {
    /**
     * Records whether the payment choice is made for pickup.
     */
    fun setPickupMode(isPickup: Boolean) {
        Log.i("Analytics", "payment pickup mode: $isPickup")
    }

    fun logPaymentSelected(name: String) {
        Log.i("Analytics", "payment selected: $name")
    }
}
