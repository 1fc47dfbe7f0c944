package a3

/** An item that tells itself apart from others of its kind by one number. */
interface UniqueParameterProvider {
    /**
     * Items of one kind are told apart by this value alone.
     */
    val uniqueParameter: Int
}
