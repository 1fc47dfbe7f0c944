/*
 * Tests FSResultHandler, a shared object that routes posted results by key to listeners bound to
 * lifecycle owners. A result posted while its owner is below STARTED waits in pendingResults. It
 * is handed over when the owner reaches STARTED, while deliverPendingResults alone does nothing
 * for an owner that is only CREATED. Because the object's state outlives each test, one test
 * measures pendingResults relative to a count taken just before it posts.
 */
package com.norneno.presentation.base.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FSResultHandlerTest {
    /**
     * The lifecycle is driven by hand. Starting at CREATED keeps results undelivered until the
     * test moves the state.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED }
        override fun getLifecycle(): Lifecycle = registry
    }

    private val received = mutableListOf<String>()

    /**
     * Reads the private pendingResults field by reflection, so this depends on that field's name
     * and on it holding a List.
     */
    private fun pendingCount() =
        (FSResultHandler::class.java.getDeclaredField("pendingResults").apply { isAccessible = true }.get(FSResultHandler) as List<*>).size

    @Test
    fun postedResultWaitsForStartAndIsDeliveredOnceToTheLatestListener() {
        val owner = Owner()
        FSResultHandler.registerListener("address", owner) { received += "old $it" }
        // Registering again for the same key and owner replaces the earlier listener, so only the
        // "new" one is ever called.
        FSResultHandler.registerListener("address", owner) { received += "new $it" }
        FSResultHandler.postResult("address", "Main st")
        FSResultHandler.deliverPendingResults()
        assertEquals(emptyList<String>(), received)
        owner.registry.currentState = Lifecycle.State.RESUMED
        // Moving to RESUMED delivered "Main st". This later post reaches nobody, because the
        // listener was used up by that first result.
        FSResultHandler.postResult("address", "again")
        FSResultHandler.deliverPendingResults()
        assertEquals(listOf("new Main st"), received)
    }

    @Test
    fun destroyingAnOwnerPrunesItAndDeliversToStartedOwners() {
        val gone = Owner()
        val alive = Owner().apply { registry.currentState = Lifecycle.State.STARTED }
        FSResultHandler.registerListener("city", gone) { received += "gone $it" }
        FSResultHandler.registerListener("city", alive) { received += "alive $it" }
        // Taken after both registrations, so the later drop of two covers the started owner's
        // entry, consumed on delivery, and the destroyed owner's entry, pruned on DESTROYED.
        val before = pendingCount()
        FSResultHandler.postResult("city", "Paris")
        // The started owner has it at once, with no lifecycle event.
        assertEquals(listOf("alive Paris"), received)
        // Destroying the owner delivers nothing to it and only removes it.
        gone.registry.currentState = Lifecycle.State.DESTROYED
        assertEquals(listOf("alive Paris"), received)
        assertEquals(before - 2, pendingCount())
    }

    @Test
    fun aListenerMayRegisterAgainWhileAPassGoesOn() {
        val owner = Owner()
        FSResultHandler.registerListener("name", owner) {
            received += "name $it"
            // Registering inside the callback changes the handler's state in the middle of a
            // delivery pass. The test expects no error, and expects the pass to still reach the
            // phone listener.
            FSResultHandler.registerListener("name", owner) { next -> received += "next $next" }
        }
        FSResultHandler.registerListener("phone", owner) { received += "phone $it" }
        FSResultHandler.postResult("name", "Ann")
        FSResultHandler.postResult("phone", "555")
        // Both waiting results arrive in post order once STARTED is reached. The newly registered
        // "next" listener stays silent because no further name is posted.
        owner.registry.currentState = Lifecycle.State.STARTED
        assertEquals(listOf("name Ann", "phone 555"), received)
    }
}
