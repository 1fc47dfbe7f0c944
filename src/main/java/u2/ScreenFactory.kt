package u2

import navigation.Screens

/** The map of the current city's districts and pickups; [select] picks a place on it. */
object ScreenFactory {
    fun create(select: Boolean) = Screens.pickupMapScreen()
}
