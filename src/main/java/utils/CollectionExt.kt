package utils

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun <T> Collection<T>?.isEmptyOrNull(): Boolean = isNullOrEmpty()

object ListUtils {
    fun isNotNullOrEmpty(collection: Collection<*>?): Boolean = collection.isNotNullOrEmpty()
}
