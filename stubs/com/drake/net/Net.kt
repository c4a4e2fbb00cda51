// Replacement for the unserved network library com.drake.net: the request call.
package com.drake.net

import com.drake.net.request.BaseRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/** GETs NetConfig.host + [path] on IO and converts the response to [M]; await throws a failure. */
@OptIn(ExperimentalStdlibApi::class)
inline fun <reified M> CoroutineScope.Get(path: String): Deferred<M> =
    async(Dispatchers.IO) {
        // Always puts NetConfig.host in front of the path, whereas the library uses a path that is
        // already a full URL as it is.
        BaseRequest(NetConfig.host + path, typeOf<M>()).execute<M>(typeOf<M>().javaType)
    }
