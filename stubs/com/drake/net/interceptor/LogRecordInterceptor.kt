// Replacement for the unserved network library com.drake.net: logs each exchange.
package com.drake.net.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/** When [enabled], logs each request and the status of its response (or its failure). */
class LogRecordInterceptor(private val enabled: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) return chain.proceed(request)
        // Logs only the method, URL and status, whereas the library's interceptor also records
        // request and response bodies.
        Log.d("Net", "--> ${request.method} ${request.url}")
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.d("Net", "<-- failed ${request.url}: $e")
            throw e
        }
        Log.d("Net", "<-- ${response.code} ${request.url}")
        return response
    }
}
