package listener

/** Told when the menu's category button should show or hide. */
interface CategoryVisibilityListener {
    /**
     * Called when the category button should appear; onHide when it should go.
     */
    fun onShow()
    fun onHide()
}
