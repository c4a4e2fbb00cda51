// Replacement for the unserved network library com.drake.net: a cookie jar kept in
// SharedPreferences.
package com.drake.net.cookie

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Keeps the cookies responses set, one entry per domain, path and name, each stored as the URL it
 * came from and its Set-Cookie text; an expired cookie set by a response removes the entry.
 */
class PersistentCookieJar(context: Context) : CookieJar {
    private val prefs = context.getSharedPreferences("net_cookies", Context.MODE_PRIVATE)

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val edit = prefs.edit()
        for (cookie in cookies) {
            val key = "${cookie.domain}|${cookie.path}|${cookie.name}"
            if (cookie.expiresAt <= System.currentTimeMillis()) edit.remove(key)
            else edit.putString(key, "$url\n$cookie")
        }
        edit.apply()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return prefs.all.values.mapNotNull { value ->
            val (from, text) = value.toString().split("\n", limit = 2)
            Cookie.parse(from.toHttpUrl(), text)
        }.filter { it.expiresAt > now && it.matches(url) }
    }
}
