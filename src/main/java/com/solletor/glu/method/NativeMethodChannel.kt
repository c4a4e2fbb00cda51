/*
 * Handles Dart calls on the native channel that feed the home-screen widgets, the ongoing
 * notification, a foreground service and a floating glucose window, plus a mute check.
 * send_widget_data saves its payload to shared preferences under that same key and broadcasts it
 * to this app's widget receivers. updateFloatWindow later rereads that payload, parses it with
 * Gson and binds the latest reading through bindFloatView. Because show_float_window builds or
 * shows the window from the saved data, it has something to show only after send_widget_data has
 * stored a reading. Every branch runs inside handleCall's try block.
 */
package com.solletor.glu.method

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solletor.glu.AppContext
import com.solletor.glu.MainActivity
import com.solletor.glu.bean.GluBeanData
import com.solletor.glu.bean.LatestGluNfc
import com.solletor.glu.service.NotificationService as ForegroundService
import com.solletor.glu.utils.ShareBitmapUtils
import com.solletor.glu.utils.SharedPrefsUtils
import com.google.gson.Gson
import com.sensemed.glu.R
import com.yhao.floatwindow.FloatWindow
import floatview.FloatWindowPopup
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.notify.ServiceNotifier
import org.json.JSONObject

class NativeMethodChannel (activity: MainActivity, flutterEngine: FlutterEngine) {

    /**
     * Fetched once at construction and used only by isAudioMuted.
     */
    private val audioManager: AudioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    init {
        MethodChannel(flutterEngine.dartExecutor, CHANNEL)
            .setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
                    handleCall(activity, call, result)
            }
    }

    private fun handleCall(
        activity: MainActivity,
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Exceptions from any branch are caught and printed here, and reported to the Dart side as
        // an error.
        try {
            when (call.method) {
                "send_token" -> {
                    // Calling toString() on a null argument gives the text null, and that text is
                    // what gets stored.
                    val token = call.arguments
                    SharedPrefsUtils.putValue(AppContext.instance, "token_data", token.toString())
                    result.success(true)
                }
                "send_widget_data" -> {
                    val data = call.arguments
                    // Only payloads whose text contains dataJson are saved and refresh the window.
                    // Other payloads are still broadcast to the widgets and still update the
                    // notification.
                    if (data.toString().contains("dataJson")) {
                        SharedPrefsUtils.putValue(AppContext.instance, "send_widget_data", data.toString())
                        // With isRefresh set to true, updateFloatWindow only rebinds a window that
                        // already exists and for which FloatWindow.get().isShowing() holds. It never
                        // creates a window.
                        updateFloatWindow(true)
                    }
                    Log.e("NativeMethodChannel", "获取原生send_widget_data====$data")
                    // The package restriction keeps this update broadcast within this app's own
                    // receivers.
                    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    intent.setPackage(activity.packageName)
                    intent.putExtra("send_widget_data", data.toString())
                    activity.sendBroadcast(intent)
                    ServiceNotifier.updateNotification()

                    result.success(true)
                }
                "three_hour_data" -> {
                    val threeHourData = call.arguments
                    // Stored and broadcast under the same key, but unlike send_widget_data it
                    // touches neither the floating window nor the notification.
                    SharedPrefsUtils.putValue(AppContext.instance, "three_hour_data", threeHourData.toString())
                    Log.e("NativeMethodChannel", "three_hour_data====$threeHourData")
                    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    intent.setPackage(activity.packageName)
                    intent.putExtra("three_hour_data", threeHourData.toString())
                    activity.sendBroadcast(intent)
                    result.success(true)
                }

                "change_show_real_time_glu" -> {
                    val jsonStr = call.arguments
                    changeShowRealTimeGlu(jsonStr.toString())
                    result.success(true)
                }

                "to_background" -> {
                    // Passing true sends the whole task to the back even when this activity is not
                    // its root.
                    activity.moveTaskToBack(true)
                    result.success(true)
                }

                "start_foreground_service" -> {
                    println("调用原生start_foreground_service")
                    val serviceIntent = Intent(activity, ForegroundService::class.java)
                    // From API 26 a background start must use startForegroundService, and the
                    // service then has to call startForeground within the system's time limit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        activity.startForegroundService(serviceIntent)
                    } else {
                        activity.startService(serviceIntent)
                    }
                    result.success(true)
                }

                "stop_foreground_service" -> {
                    println("调用原生stop_foreground_service")
                    val serviceIntent = Intent(activity, ForegroundService::class.java)
                    activity.stopService(serviceIntent)
                    result.success(true)

                }

                "show_float_window" -> {
                    updateFloatWindow()
                    result.success(true)
                }
                "hide_float_window" -> {
                    hideFloatWindow()
                    result.success(true)
                }
                "get_audio_mute_switch" -> {
                    val isAudioMuted = isAudioMuted()
                    result.success(isAudioMuted)
                }
                else -> {
                    result.notImplemented()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("error", e.message, null)
        }
    }

    /**
     * A missing or non-boolean isShow reads as false. Malformed JSON throws JSONException, which
     * handleCall reports as an error.
     */
    private fun changeShowRealTimeGlu(jsonStr: String) {
        val json = JSONObject(jsonStr)
        val isShow = json.optBoolean("isShow", false)
        Log.e("======", "changeShowRealTimeGlu: $isShow")
        SharedPrefsUtils.putValue("real_time_glu_set", isShow)
        ServiceNotifier.updateNotification()
    }

    /**
     * Muted means the system stream volume is exactly 0. Ring, media and alarm volumes are not
     * checked.
     */
    private fun isAudioMuted(): Boolean {
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
        return currentVolume == 0
    }

    private fun hideFloatWindow() {
        FloatWindow.get().hide()
        FloatWindow.destroy()
    }

    /**
     * Passed as the view state listener when the window is built. Its dismiss handling only
     * delegates to the base class.
     */
    class FloatWindowDismissListener: FloatWindowPopup() {

        override fun onDismiss() {
            super.onDismiss()
        }

    }

    /**
     * Fills the float layout with the glucose text, the time from createTime (null counts as 0)
     * and a trend arrow. A null slope becomes -100, which hides the arrow. Any other slope is
     * mapped by slopeToAngle, and the arrow bitmap is rotated by 45 degrees times that value, so a
     * result of 2 turns it 90 degrees. The arrow image is decoded again on every bind.
     */
    private fun bindFloatView(view: View, latestGluDetail: LatestGluNfc) {
        val bitmap: Bitmap = BitmapFactory.decodeResource(AppContext.instance.resources, R.mipmap.arrow_right)
        view.findViewById<TextView>(R.id.text).text = latestGluDetail.glu.toString()
        view.findViewById<TextView>(R.id.time).text =
            ShareBitmapUtils.formatClock(latestGluDetail.createTime ?: 0)
        val iv = view.findViewById<ImageView>(R.id.iv_arrow)
        val slope = latestGluDetail.slope ?: -100
        if (slope != -100) {
            val slopeToAngle = ShareBitmapUtils.slopeToAngle(slope.toDouble())
            iv.setImageBitmap(ShareBitmapUtils.rotateBitmap(45f * slopeToAngle.toFloat(), bitmap))
            iv.visibility = View.VISIBLE
        } else {
            iv.visibility = View.GONE
        }
    }

    private fun updateFloatWindow(isRefresh: Boolean = false) {
        // Reads back the payload that send_widget_data stored.
        val data = SharedPrefsUtils.getValue("send_widget_data", "")
        var gluModel: LatestGluNfc?
        if (data.toString().length > 10 && data.toString().contains("dataJson")) {
            val gluBeanData = Gson().fromJson(data.toString(), GluBeanData::class.java)
            gluModel = gluBeanData?.dataJson
        } else {
            val gluBeanData = Gson().fromJson(data.toString(), GluBeanData::class.java)
            gluModel = if (gluBeanData?.latestGluManual == null) gluBeanData?.latestGluNfc else gluBeanData?.latestGluManual
        }
        // A refresh never creates a window. It stops unless a window exists and
        // FloatWindow.get().isShowing() holds.
        if (isRefresh && (FloatWindow.get() == null || !FloatWindow.get().isShowing())) {
            return
        }
        // If no reading was found, the method does nothing: the window is neither built, rebound
        // nor shown.
        if (gluModel != null) {
            val view = LayoutInflater.from(AppContext.instance)
                .inflate(R.layout.float_window_layout, null, true)
            bindFloatView(view, gluModel)
            // With no window yet, one is built around the freshly inflated view. Otherwise the
            // existing window's own view is rebound.
            if (FloatWindow.get() == null) {
                FloatWindow.with(AppContext.instance).setView(view)
                    .setHeight(0, 0.2f)
                    .setX(100)
                    .setMoveType(3)
                    .setY(1, 0.3f)
                    .setDesktopShow(true)
                    .setViewStateListener(FloatWindowDismissListener())
                    .build()
            } else if (FloatWindow.get().isShowing() || (FloatWindow.get() != null && isRefresh)) {
                val floatView = FloatWindow.get().view
                bindFloatView(floatView, gluModel)
            }
            // Reached on every path that has a reading, so the window is shown after binding
            // whether it was just built or already existed.
            FloatWindow.get().show()
        }
    }

    companion object {
        /**
         * Must match the channel name used on the Dart side.
         */
        private const val CHANNEL = "com.tuscloud.plugins/native"
    }
}
