package checkout

import q1.AppPreferences

/** Whether the region takes orders only for a time chosen in advance. */
object PreOrderStatus {
    /**
     * False when the region's settings or their pre-order part are missing.
     */
    fun isPreOrderAllowed(): Boolean = AppPreferences.getRegionalSettings()?.preOrderSettings?.isAlways == true
}
