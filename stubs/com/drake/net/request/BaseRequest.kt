// Replacement for the unserved network library com.drake.net: a request and its KType tag.
package com.drake.net.request

import android.util.Log
import com.drake.net.NetConfig
import okhttp3.Request
import java.lang.reflect.Type
import kotlin.reflect.KType

/** A GET of [url], tagged with [kType], the type it is made for. */
class BaseRequest(url: String, kType: KType) {
    val okHttpRequest: Request.Builder = Request.Builder().url(url).tag(KType::class.java, kType)

    fun setHeader(name: String, value: String) {
        okHttpRequest.header(name, value)
    }

    /** Applies the request interceptor, sends the request and converts the response to [type]. */
    @Suppress("UNCHECKED_CAST")
    fun <M> execute(type: Type): M {
        NetConfig.requestInterceptor?.interceptor(this)
        val request = okHttpRequest.build()
        if (NetConfig.debug) Log.d("Net", "${request.method} ${request.url}")
        return NetConfig.okHttpClient.newCall(request).execute().use {
            NetConfig.converter.onConvert<M>(type, it) as M
        }
    }
}

/** The KType the request was made for. */
val Request.kType: KType?
    get() = tag(KType::class.java)
