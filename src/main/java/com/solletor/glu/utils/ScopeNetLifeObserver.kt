/*
 * Cancels a NetCoroutineScope whenever the observed owner emits targetEvent; both lateinit fields
 * must be assigned before registering, or the first delivered event throws.
 */
package com.solletor.glu.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.drake.net.scope.NetCoroutineScope

class ScopeNetLifeObserver : LifecycleEventObserver {
    lateinit var scope: NetCoroutineScope
    lateinit var targetEvent: Lifecycle.Event
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (targetEvent == event) {
            scope.cancel()
        }
    }
}
