/*
 * Application subclass that publishes itself as a static context as soon as its base context is
 * attached, then configures the shared network client in onCreate. The client gets 30-second
 * timeouts, a response cache in cacheDir, a log-record interceptor, persistent cookies,
 * TokenRequestInterceptor as the request interceptor and JsonResponseConverter for responses.
 */
package com.solletor.glu

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.solletor.glu.net.converter.JsonResponseConverter
import okhttp3.Cache
import com.drake.net.NetConfig
import com.drake.net.cookie.PersistentCookieJar
import com.drake.net.interceptor.LogRecordInterceptor
import com.drake.net.okhttp.setConverter
import com.drake.net.okhttp.setDebug
import com.drake.net.okhttp.setRequestInterceptor
import com.solletor.glu.net.interceptor.TokenRequestInterceptor
import java.util.concurrent.TimeUnit

class AppContext : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: Context
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This is set here rather than in onCreate, so the static instance is already usable while
        // onCreate and initNetwork run.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        initNetwork()
    }

    private fun initNetwork() {
        NetConfig.initialize("https://api.service.example", this) {
            // For global timeout configuration
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)

            // For cache configuration
            cache(
                Cache(
                    cacheDir,
                    1024 * 1024 * 128.toLong()
                )
            )
            setDebug(false)

            addInterceptor(LogRecordInterceptor(false))

            // Cookies are stored through the application context, so they last beyond a single
            // request and are not tied to an activity.
            cookieJar(PersistentCookieJar(this@AppContext))

            setRequestInterceptor(TokenRequestInterceptor())

            setConverter(JsonResponseConverter())
        }
    }
}
