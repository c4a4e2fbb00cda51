/*
 * Robolectric tests for the app's two home-screen widgets. Each instance launches the app, starts
 * a BackendStub that accepts token t, points NetConfig.host at it, and stores that token and the
 * glucose targets through the native channel. Readings added to the backend are fetched by the
 * providers, which store JSON through SharedPrefsUtils and draw views that the shadow
 * AppWidgetManager inflates. The providers finish later than the calls that trigger them. So until
 * keeps idling the harness and polls until a stored value or drawn view appears, and update waits
 * for an ordered broadcast's final receiver.
 */
package com.solletor.glu.smwidget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.BackendStub
import com.drake.net.NetConfig
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.sensemed.glu.R
import com.solletor.glu.AppHarness
import com.solletor.glu.DateAxisFormatter
import com.solletor.glu.MainActivity
import com.solletor.glu.utils.SharedPrefsUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WidgetProvidersTest {
    private val a = AppHarness.launch()
    private val backend = BackendStub.start("t")
    private val m = shadowOf(AppWidgetManager.getInstance(a))
    private val now = System.currentTimeMillis()

    /**
     * Runs after the field initializers, so the backend is already listening when its URL and the
     * token are registered.
     */
    init {
        NetConfig.host = backend.url()
        AppHarness.call(a, "native", "send_token", """{"tokenId":"t","targetLow":"3.9","targetHigh":"10.0"}""")
    }

    /**
     * JUnit makes a fresh instance, and so a fresh backend, for every test; stopping each one
     * frees its port.
     */
    @After
    fun stop() = backend.stop()

    /**
     * glu 6.25 is expected to show as 6.3. dataSrc 1 is a manual reading in BackendStub, and 0 a
     * sensor reading.
     */
    private fun reading(t: Long, src: Int) =
        backend.addReading("""{"glu":6.25,"createTime":$t,"slope":1.0,"dataSrc":$src}""")

    /**
     * check throws IllegalStateException if done is still false after five seconds; each pass
     * idles the harness and sleeps 10 ms so background work can finish.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end)
            AppHarness.idle()
            Thread.sleep(10)
        }
    }

    private fun stored(key: String) = SharedPrefsUtils.getValue(key, "").toString()
    private fun hm(t: Long) = SimpleDateFormat("HH:mm").format(Date(t))
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Expects the value, the HH:mm time and the status text, the trend arrow shown and the empty
     * placeholder hidden.
     */
    private fun View.shows(glu: String, t: Long, status: String) {
        assertEquals(listOf(glu, hm(t), status, View.VISIBLE, View.GONE),
            listOf(text(R.id.current_mol), text(R.id.time), text(R.id.status),
                findViewById<View>(R.id.iv_arrow).visibility, findViewById<View>(R.id.empty).visibility))
    }

    /** The home screen's periodic update; returns what is stored under key once the provider is done with it. */
    private fun update(provider: Class<*>, id: Int, key: String): String {
        var done: String? = null
        // The final receiver of an ordered broadcast runs only after the provider has finished
        // with it, so done reads the prefs once the provider is through; the nulls and 0 are no
        // permission, handler, initial data or extras.
        a.sendOrderedBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setClass(a, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)), null,
            object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { done = stored(key) } },
            null, 0, null, null)
        until { done != null }
        return done!!
    }

    @Test
    fun customWidgetShowsStoredReadingAndOpensApp() {
        val id = m.createWidget(CustomAppWidgetProvider::class.java, R.layout.new_app_widget)
        val v = m.getViewFor(id)
        // The first update after createWidget stores send_widget_data even with no reading on the
        // backend, and leaves the widget in its empty state.
        until { stored("send_widget_data").isNotEmpty() }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.empty).visibility)
        assertEquals("", v.text(R.id.current_mol))

        reading(now, 1)
        // the update lasts until the fetched reading is stored
        assertTrue(update(CustomAppWidgetProvider::class.java, id, "send_widget_data").contains("$now"))
        // 6.25 shows as 6.3; with targets 3.9 to 10.0 it reads 正常, while the 12.0 below lies above
        // 10.0 and reads 偏高.
        v.shows("6.3", now, "正常")

        // the app's later broadcast redraws from what it stored
        AppHarness.call(a, "native", "send_widget_data", """{"dataJson":{"glu":12.0,"createTime":$now,"slope":0.5}}""")
        v.shows("12.0", now, "偏高")

        // Tapping the root is expected to open MainActivity from the application context.
        v.findViewById<View>(R.id.ll_root).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a.application).nextStartedActivity.component?.className)
    }

    @Test
    fun chartWidgetFetchesOnlyAfterNewerReport() {
        // A sensor reading two hours old, inside the backend's three-hour window for gluList.
        reading(now - 7_200_000, 0)
        val id = m.createWidget(ChartWidgetProvider::class.java, R.layout.chart_app_widget)
        // with no report time stored, the first update fetches
        until { stored("three_hour_data").contains("${now - 7_200_000}") }
        // Clearing the stored data shows whether the next update fetches: the report time is not
        // newer, so nothing is stored again.
        SharedPrefsUtils.putValue("three_hour_data", "")
        assertEquals("", update(ChartWidgetProvider::class.java, id, "three_hour_data"))

        // A newer reading moves the backend's report time past the stored last_time, so this
        // update fetches and stores it.
        reading(now, 0)
        assertTrue(update(ChartWidgetProvider::class.java, id, "three_hour_data").contains("$now"))
        val v = m.getViewFor(id)
        until { v.findViewById<ImageView>(R.id.imgLineChart).drawable != null }
        v.shows("6.3", now, "正常")
        assertEquals(now, SharedPrefsUtils.getValue("last_time", -1L))

        // the x axis labels index i with the HH:mm of the i-th reading
        val chart = LayoutInflater.from(a).inflate(R.layout.app_line_chart_provider_chart_layout, null)
            .findViewById<LineChart>(R.id.line_chart)
        val times = listOf(now - 7_200_000, now)
        // x is each reading's index and the entry's data is its timestamp, which the formatter
        // reads.
        chart.setData(LineData(LineDataSet(times.mapIndexed { i, t -> Entry(i.toFloat(), 5f, t) }, "")))
        val f = DateAxisFormatter(chart)
        // A fractional x of 1.7 is expected to take its label from the reading at index 1.
        assertEquals(listOf(hm(times[0]), hm(times[1])), listOf(f.getFormattedValue(0f), f.getFormattedValue(1.7f)))
    }
}
