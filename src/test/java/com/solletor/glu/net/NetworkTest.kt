/*
 * Checks the network setup the app performs when it launches, and the JSON converter it installs,
 * by sending real requests through Get to BackendStub and MockWebServer. get blocks on a single
 * request and returns the converted model. fails returns the exception a GluBeanData request ends
 * with, or null if it succeeds. Both tests overwrite the global NetConfig.host before their own
 * requests.
 */
package com.solletor.glu.net

import backend.BackendStub
import com.drake.net.Get
import com.drake.net.NetConfig
import com.drake.net.cookie.PersistentCookieJar
import com.drake.net.exception.RequestParamsException
import com.drake.net.exception.ResponseException
import com.drake.net.exception.ServerResponseException
import com.drake.net.interceptor.LogRecordInterceptor
import com.sensemed.glu.R
import com.solletor.glu.AppHarness
import com.solletor.glu.bean.GluBeanData
import com.solletor.glu.bean.LastTimeBean
import com.solletor.glu.net.converter.JsonResponseConverter
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Each test gets a new instance, so the app is launched, and its network configured, before
     * any test body reads NetConfig.
     */
    private val app = AppHarness.launch()
    private inline fun <reified M> get(path: String): M = runBlocking { Get<M>(path).await() }
    private fun fails(path: String) = runCatching { get<GluBeanData>(path) }.exceptionOrNull()

    @Test
    fun appContextSetsUpNetworkAndSendsStoredToken() {
        assertEquals("https://api.service.example", NetConfig.host)
        assertTrue(NetConfig.converter is JsonResponseConverter)
        with(NetConfig.okHttpClient) {
            // Times are in milliseconds; the cache limit is 128 shifted left by 20, that is
            // 134,217,728 bytes or 128 MiB.
            assertEquals(listOf(30_000, 30_000, 30_000), listOf(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis))
            assertEquals(128L shl 20, cache!!.maxSize())
            assertTrue(cookieJar is PersistentCookieJar && interceptors.single() is LogRecordInterceptor)
        }
        val backend = BackendStub.start("t1")
        try {
            backend.addReading("""{"createTime":1700000000000,"dataSrc":2,"glu":6.1}""")
            NetConfig.host = backend.url()
            val path = "/tusglu/app/v2/widget/getLastReportTime"
            // no token stored: no header, so the backend refuses
            assertEquals("401", (fails(path) as ResponseException).tag)
            // After the token is stored through the native channel, requests carry it, so the same
            // path succeeds and lastTime is the createTime of the only reading.
            AppHarness.call(app, "native", "send_token", """{"tokenId":"t1","targetLow":"3.9"}""")
            assertEquals(1700000000000, get<LastTimeBean>(path).lastTime)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun jsonResponseConverter() {
        val server = MockWebServer()
        val nfc = """{"createTime":5,"glu":6.1,"deviceId":"d","userId":null}"""
        // MockWebServer answers in the order responses were enqueued, one per request, so /a to /f
        // only label consecutive calls.
        listOf(
            """{"code":"200","data":{"latestGluNfc":$nfc}}""", """{"code":"500","errorMsg":"busy"}""",
            """{"code":401}""", """{"latestGluNfc":$nfc}""",
        ).forEach { server.enqueue(MockResponse().setBody(it)) }
        // A 404 whose body looks like success is still expected to fail, with the status as the
        // message, so the HTTP status counts before the envelope.
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"code":"200","data":{}}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        // trimEnd removes the trailing slash of url("/"), because Get appends paths that already
        // start with one.
        NetConfig.host = server.url("/").toString().trimEnd('/')
        try {
            assertEquals(6.1, get<GluBeanData>("/a").latestGluNfc!!.glu)
            val busy = fails("/b") as ResponseException
            // A code other than 200 becomes a ResponseException carrying errorMsg as its message
            // and the code as its tag.
            assertEquals("busy" to "500", busy.message to busy.tag)
            // no errorMsg: the resource text; a numeric code still compares as text
            val bare = fails("/c") as ResponseException
            assertEquals(app.getString(R.string.no_error_message) to "401", bare.message to bare.tag)
            // no envelope: the whole body is the data
            assertEquals("d", get<GluBeanData>("/d").latestGluNfc!!.deviceId)
            assertEquals("404", (fails("/e") as RequestParamsException).message)
            assertEquals("500", (fails("/f") as ServerResponseException).message)
        } finally {
            server.shutdown()
        }
    }
}
