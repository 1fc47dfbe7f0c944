package u2

import navigation.Screens

/** Screens opened from inside other screens. */
object Routes {
    fun registration() = Screens.authScreen()
}
