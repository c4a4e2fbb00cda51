/*
 * Plays the native channel's calls, whose arguments are JSON text, and checks what they change:
 * shared preferences, broadcasts, the foreground service's notification, the float window, audio
 * and the task. Each test launches its own activity. The service is built and started by hand from
 * the intent the app started, because Robolectric records service starts without running them.
 */
package com.solletor.glu.method

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.media.AudioManager
import android.widget.TextView
import com.sensemed.glu.R
import com.solletor.glu.AppHarness.call
import com.solletor.glu.AppHarness.launch
import com.solletor.glu.service.NotificationService
import com.solletor.glu.utils.SharedPrefsUtils
import com.yhao.floatwindow.FloatWindow
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NativeMethodChannelTest {
    private val t = 1700000000000
    /**
     * Formatted with the JVM's default time zone, as the expected clock text for createTime t.
     */
    private val hm = SimpleDateFormat("HH:mm").format(Date(t))
    private fun widget(glu: Double) = """{"dataJson":{"glu":$glu,"createTime":$t,"slope":1.0}}"""
    private fun stored(key: String) = SharedPrefsUtils.getValue(key, "")

    @Test
    fun storesDataAndBroadcastsWidgetUpdates() {
        val a = launch()
        assertEquals(true, call(a, "native", "send_token", """{"tokenId":"t1"}""").value)
        assertEquals("""{"tokenId":"t1"}""", stored("token_data"))
        assertEquals(true, call(a, "native", "send_widget_data", widget(6.2)).value)
        assertEquals(widget(6.2), stored("send_widget_data"))
        // A payload without a reading is still answered true but leaves the stored data as it was.
        assertEquals(true, call(a, "native", "send_widget_data", """{"latestGluNfc":null}""").value)
        assertEquals(widget(6.2), stored("send_widget_data"))
        assertEquals(true, call(a, "native", "three_hour_data", "[1]").value)
        assertEquals("[1]", stored("three_hour_data"))
        val sent = shadowOf(a.application).broadcastIntents
        // Four calls store data and three broadcast; each broadcast is a widget update limited to
        // the app's package.
        assertEquals(3, sent.size)
        sent.forEach {
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, it.action)
            assertEquals(a.packageName, it.`package`)
        }
    }

    @Test
    fun foregroundServiceShowsRealTimeReading() {
        val a = launch()
        val nm = shadowOf(a.getSystemService(NotificationManager::class.java))
        fun shown(key: String) = nm.getNotification(100)?.extras?.getCharSequence(key)?.toString()
        call(a, "native", "send_token", """{"targetLow":"3.9","targetHigh":"10.0"}""")
        call(a, "native", "send_widget_data", widget(6.25))
        assertEquals(true, call(a, "native", "start_foreground_service").value)
        val started = shadowOf(a).nextStartedService
        val service = Robolectric.buildService(NotificationService::class.java, started).create().startCommand(0, 1)
        // The service's own text, kept to check that it comes back once real-time display is off.
        val ownText = shown(Notification.EXTRA_TEXT)
        assertNotNull(shown(Notification.EXTRA_TITLE))

        assertEquals(true, call(a, "native", "change_show_real_time_glu", """{"isShow":true}""").value)
        // 6.25 rounds half up to 6.3 in the title, followed by the status word.
        assertEquals("6.3 正常", shown(Notification.EXTRA_TITLE))
        assertEquals(hm, shown(Notification.EXTRA_TEXT))
        assertNotNull(nm.getNotification(100).getLargeIcon())

        call(a, "native", "change_show_real_time_glu", """{"isShow":false}""")
        // Turning display off puts back the notification that was saved before the reading
        // replaced it.
        assertEquals(ownText, shown(Notification.EXTRA_TEXT))
        // a failing call is answered with an error, not left waiting
        assertEquals("error", call(a, "native", "change_show_real_time_glu", "not json").error)

        assertEquals(true, call(a, "native", "stop_foreground_service").value)
        // Stopping is only recorded; the notification is gone once the service is destroyed by
        // hand.
        assertEquals(started.component, shadowOf(a).nextStoppedService.component)
        service.destroy()
        assertNull(nm.getNotification(100))
    }

    @Test
    fun floatWindowShowsRebindsAndHides() {
        val a = launch()
        call(a, "native", "send_widget_data", widget(5.4))
        assertEquals(true, call(a, "native", "show_float_window").value)
        val view = FloatWindow.get().view
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertTrue(view.isAttachedToWindow)
        assertEquals("5.4", text(R.id.text))
        assertEquals(hm, text(R.id.time))
        // New widget data rebinds the shown window's text without showing the window again.
        call(a, "native", "send_widget_data", widget(7.1))
        assertEquals("7.1", text(R.id.text))
        assertEquals(true, call(a, "native", "hide_float_window").value)
        // Hiding drops the window entirely and detaches its view.
        assertNull(FloatWindow.get())
        assertFalse(view.isAttachedToWindow)
    }

    @Test
    fun audioMuteAndBackground() {
        val a = launch()
        val audio = a.getSystemService(AudioManager::class.java)
        // A system stream volume of 0 counts as muted, and 3 as not muted.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0)
        assertEquals(true, call(a, "native", "get_audio_mute_switch").value)
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0)
        assertEquals(false, call(a, "native", "get_audio_mute_switch").value)
        call(a, "native", "to_background")
        // to_background moves the task back, which Robolectric records on the activity's shadow.
        assertTrue(shadowOf(a).isTaskMovedToBack)
    }
}
