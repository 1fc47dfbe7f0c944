package a2

/** One call of the server's API: where it goes, what it sends and the type of its answer. */
abstract class ApiRequest<T>(val responseType: Class<T>) {
    /**
     * Relative to the server URL; buildRequest joins the two with one slash.
     */
    abstract val path: String
    /**
     * Any method but GET always gets a body, an empty JSON one when body() is null.
     */
    open val method: String = "GET"

    /** Query parameters; null values are left out. */
    open fun query(): Map<String, Any?> = emptyMap()

    /** The JSON body, or null for none. */
    open fun body(): Any? = null
}
