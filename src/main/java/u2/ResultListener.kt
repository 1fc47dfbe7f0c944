package u2

/** Receives a result another screen posted through FSResultHandler. */
fun interface ResultListener {
    fun onResult(result: Any)
}
