package com.solletor.glu

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.solletor.glu.net.converter.JsonResponseConverter
import okhttp3.Cache
import q2.b_2
import w2.a
import w2.c
import w2.d
import java.util.concurrent.TimeUnit

class AppContext : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: Context
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set here rather than in onCreate so that instance can already be read while onCreate
        // runs. It holds the Application itself, which lives as long as the process.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        initNetwork()
    }

    private fun initNetwork() {
        // Runs once per process from onCreate. Timeouts are 30 s each, and the disk cache in
        // cacheDir is capped at 1024*1024*128 = 134,217,728 bytes (128 MiB).
        b_2.l("https://api.service.example", this) {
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
            c(false)

            addInterceptor(com.drake.net.interceptor.a_2(false))

            cookieJar(u2.a_2(this@AppContext))

            d(c1.a_2())

            a(JsonResponseConverter())
        }
    }
}
