// Replacement for the unserved network library com.drake.net: a cancellable coroutine scope.
package com.drake.net.scope

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlin.coroutines.CoroutineContext

/** Runs blocks on Main; an exception in one is logged, not thrown. */
open class AndroidScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob() +
        CoroutineExceptionHandler { _, e -> Log.e("Net", "scope failed", e) }

    /** Runs [block] when each block started so far has ended, with the exception that ended it, if any. */
    fun finally(block: AndroidScope.(Throwable?) -> Unit): AndroidScope = apply {
        coroutineContext.job.children.forEach { it.invokeOnCompletion { e -> block(e) } }
    }

    /** Cancels every block of this scope and the Get deferreds they started. */
    open fun cancel(cause: CancellationException? = null) = coroutineContext.cancel(cause)
}
