package scope

/** Keeps the app's two object scopes, each made on first use. */
class ScopeHolder<T> private constructor() {
    private val first by lazy { FirstScope() }
    private val second by lazy { SecondScope() }

    fun firstScope(): FirstScope = first

    fun secondScope(): SecondScope = second

    companion object {
        fun <T> create(): ScopeHolder<T> = ScopeHolder()
    }
}

class FirstScope

class SecondScope
