package input

/** Hears which item of a field's list was picked. */
interface ItemSelectionListener {
    /**
     * Called with the picked item's name and its position in the list.
     */
    fun onItemSelected(name: String, position: Int)
}
