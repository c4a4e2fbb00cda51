// Replacement for the unserved network library com.drake.net: OkHttpClient.Builder settings
// that go to NetConfig.
package com.drake.net.okhttp

import com.drake.net.NetConfig
import com.drake.net.convert.NetConverter
import com.drake.net.interceptor.RequestInterceptor
import okhttp3.OkHttpClient

/** Logs each request's URL when [debug] is on. */
fun OkHttpClient.Builder.setDebug(debug: Boolean) = apply { NetConfig.debug = debug }

/** Converts every response with [converter]. */
fun OkHttpClient.Builder.setConverter(converter: NetConverter) = apply { NetConfig.converter = converter }

/** Lets [interceptor] change every request before it is sent. */
fun OkHttpClient.Builder.setRequestInterceptor(interceptor: RequestInterceptor) =
    apply { NetConfig.requestInterceptor = interceptor }
