package com.norneno.presentation.base.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import u2.ResultListener

/**
 * Keeps one pending entry per key and owner, registers itself as a lifecycle observer of each
 * owner and delivers results once the owner is started.
 */
object FSResultHandler : LifecycleEventObserver {

    /**
     * Owners are held weakly, so an entry outlives its screen only until the next delivery pass
     * prunes it.
     */
    private val pendingResults = mutableListOf<PendingResult>()

    // Drops entries whose owner is gone and hands stored results to owners that are at least started
    fun deliverPendingResults() {
        // Listeners run after the walk, so one that registers or posts again does not change the
        // list while it is being iterated.
        val delivered = mutableListOf<Pair<ResultListener, Any>>()
        val iterator = pendingResults.iterator()
        while (iterator.hasNext()) {
            val pending = iterator.next()
            when {
                pending.isDestroyed() -> iterator.remove()
                pending.ownerRef.get()?.lifecycle?.currentState == null -> iterator.remove()
                // A result posted while the owner is stopped waits here until a later start,
                // resume or stop event triggers another pass.
                pending.ownerRef.get()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true -> {
                    val result = pending.result
                    if (result != null) {
                        // Removed before the callback runs, so each result is delivered once and
                        // the entry must be registered again for the next one.
                        iterator.remove()
                        delivered += pending.listener to result
                    }
                }
            }
        }
        delivered.forEach { (listener, result) -> listener.onResult(result) }
    }

    /**
     * Results for a key with no registered entry are dropped; every entry with a matching key gets
     * the same data, at once when its owner is already started.
     */
    fun postResult(key: String, data: Any) {
        pendingResults
            .filter { it.resultKey == key }
            .forEach { it.result = data }
        deliverPendingResults()
    }

    /**
     * Registering again for the same owner and key only swaps the listener, keeping any result
     * already posted.
     */
    fun registerListener(key: String, owner: LifecycleOwner, listener: ResultListener) {
        pendingResults
            .find { it.ownerRef.get() == owner && key == it.resultKey }
            ?.also { it.listener = listener }
            ?: run {
                owner.lifecycle.addObserver(this)
                pendingResults.add(PendingResult(key, owner, listener))
            }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY -> {
                deliverPendingResults()
            }
            else -> Unit
        }
    }

    private class PendingResult(val resultKey: String, owner: LifecycleOwner, var listener: ResultListener) {
        val ownerRef: WeakReference<LifecycleOwner> = WeakReference(owner)
        var result: Any? = null

        fun isDestroyed(): Boolean {
            val state = ownerRef.get()?.lifecycle?.currentState
            return state == null || ownerRef.get() == null || state == Lifecycle.State.DESTROYED
        }

    }

}
