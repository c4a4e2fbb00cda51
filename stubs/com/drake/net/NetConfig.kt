// Replacement for the unserved network library com.drake.net (only the members this app calls),
// doing the real work on okhttp 4 and kotlinx-coroutines-android.
package com.drake.net

import android.app.Application
import android.content.Context
import com.drake.net.convert.NetConverter
import com.drake.net.interceptor.RequestInterceptor
import okhttp3.OkHttpClient

/** Global settings every request reads: host, client, converter and request interceptor. */
object NetConfig {
    lateinit var app: Application
    var host: String = ""
    var debug: Boolean = false
    var converter: NetConverter = NetConverter
    var requestInterceptor: RequestInterceptor? = null
    var okHttpClient: OkHttpClient = OkHttpClient()

    /** Sets the host and the application, and builds the client from [config]. */
    fun initialize(host: String = "", context: Context? = null, config: OkHttpClient.Builder.() -> Unit = {}) {
        NetConfig.host = host
        if (context != null) app = context.applicationContext as Application
        // Builds the client straight from config, without the interceptor that the library's own
        // initialize adds to the builder.
        okHttpClient = OkHttpClient.Builder().apply(config).build()
    }
}
