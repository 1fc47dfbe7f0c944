package utils

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
