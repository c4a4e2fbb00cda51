// Replacement for the unserved network library com.drake.net: the hook run on each request.
package com.drake.net.interceptor

import com.drake.net.request.BaseRequest

/** Changes a request (for example its headers) just before it is sent. */
interface RequestInterceptor {
    fun interceptor(request: BaseRequest)
}
