package favorites

/** The ids of the foods the user marked as favourites. */
class FavoriteRepository {
    /**
     * Held in memory only: each new instance starts with no favourites.
     */
    private val ids = mutableSetOf<Int>()

    fun isFavorite(id: Int): Boolean = id in ids

    /** True when [id] was not a favourite yet. */
    fun add(id: Int): Boolean = ids.add(id)

    /** True when [id] was a favourite. */
    fun remove(id: Int): Boolean = ids.remove(id)
}
