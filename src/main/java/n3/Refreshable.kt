package n3

/** A row of a card that can drop its divider, as the card's last row does. */
interface Refreshable {
    /**
     * Only the card's last row is meant to drop its divider.
     */
    fun hideDivider()
}
