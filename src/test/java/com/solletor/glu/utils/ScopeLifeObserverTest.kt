/*
 * Checks that ScopeLifeObserver cancels its scope at its own targetEvent and at no other event,
 * and that ScopeNetLifeObserver does the same for its NetCoroutineScope. createUnsafe builds a
 * registry that skips the main-thread check, so the test can send each event by hand and assert
 * both isActive flags after every step.
 */
package com.solletor.glu.utils

import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.drake.net.scope.AndroidScope
import com.drake.net.scope.NetCoroutineScope
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScopeLifeObserverTest {
    @Test
    fun observersCancelAtTheirTargetEventOnly() {
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        val scope = AndroidScope()
        val netScope = NetCoroutineScope()
        owner.lifecycle.addObserver(ScopeLifeObserver().apply { this.scope = scope; targetEvent = Event.ON_PAUSE })
        owner.lifecycle.addObserver(ScopeNetLifeObserver().apply { this.scope = netScope; targetEvent = Event.ON_DESTROY })
        val active = { listOf(scope.isActive, netScope.isActive) }
        owner.lifecycle.handleLifecycleEvent(Event.ON_RESUME)
        assertEquals(listOf(true, true), active())
        owner.lifecycle.handleLifecycleEvent(Event.ON_PAUSE)
        assertEquals(listOf(false, true), active())
        // ON_STOP is the target of neither observer, so the net scope stays active until
        // ON_DESTROY.
        owner.lifecycle.handleLifecycleEvent(Event.ON_STOP)
        assertEquals(listOf(false, true), active())
        owner.lifecycle.handleLifecycleEvent(Event.ON_DESTROY)
        assertEquals(listOf(false, false), active())
    }
}
