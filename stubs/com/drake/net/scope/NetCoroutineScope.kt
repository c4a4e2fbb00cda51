// Replacement for the unserved network library com.drake.net: the scope scopeNet returns.
package com.drake.net.scope

/** The scope of network blocks. */
open class NetCoroutineScope : AndroidScope()
