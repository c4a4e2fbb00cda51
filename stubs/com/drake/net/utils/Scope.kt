// Replacement for the unserved network library com.drake.net: starting a network block.
package com.drake.net.utils

import com.drake.net.scope.NetCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs [block] on Main in a new NetCoroutineScope; an exception in it is logged, not thrown. */
fun scopeNet(block: suspend CoroutineScope.() -> Unit): NetCoroutineScope =
    NetCoroutineScope().apply { launch(block = block) }
