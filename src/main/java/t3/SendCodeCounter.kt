package t3

/** How many codes were asked for the phone being signed in; later ones go by another way. */
object SendCodeCounter {
    var count: Int = 0
}
