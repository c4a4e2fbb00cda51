/*
 * Flutter host activity that registers the generated plugins and four native method channels when
 * the engine is configured. initNativeCode keeps the app working with the screen off: it asks for
 * an exemption from battery optimization if the app is not already exempt, then takes a partial
 * wake lock and a high-performance wifi lock. Both locks are kept in fields so onDestroy can
 * release them after stopping the notification foreground service.
 */
package com.solletor.glu

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import com.solletor.glu.service.NotificationService as ForegroundService
import com.solletor.glu.method.BgmMethodChannel
import com.solletor.glu.method.CgmMethodChannel
import com.solletor.glu.method.NativeMethodChannel
import com.solletor.glu.method.PermissionMethodChannel
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {

    /**
     * This stays null until acquireWakeLock first runs; it is acquired with no timeout, so it
     * stays held until onDestroy releases it.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    /*
     * 保持cpu唤醒状态，防止自动息屏休眠
     * */
    @SuppressLint("InvalidWakeLockTag")
    private fun acquireWakeLock() {
        // The null guard stops repeated calls from acquiring the lock again, because wake locks
        // are reference-counted by default.
        if (null == wakeLock) {
            val pm = this.getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
            if (null != wakeLock) {
                wakeLock!!.acquire()
            }
        }

    }

    /*
    判断是否在白名单
    * */
    private fun isBatteryOptimizationIgnored(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE)
        // isIgnoringBatteryOptimizations exists only from API 23 (M), so on older versions this
        // returns false and the exemption request is made anyway.
        return powerManager is PowerManager &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    /*
    请求手机管家加入白名单
    * */
    private fun requestBatteryOptimizationExemption() {
        // The package URI points the system dialog at this app. If starting it fails, for example
        // because no activity handles the action, the error is printed and the caller carries on.
        try {
            val intent = Intent()

            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:" + packageName)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
    保持wifi常驻，防止息屏后无法高速数据
    * */
    private fun acquireWifiLock() {
        if (null == wifiLock) {
            val app: Context = this.applicationContext
            wifiLock = (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).createWifiLock(
                WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                "SwiFTP"
            )
        }
        // The lock is reference-counted, so it is acquired only while not held.
        if (!wifiLock!!.isHeld) wifiLock!!.acquire()
    }


    fun initNativeCode() {
        Log.e("=======", "原生代码初始化")
        // An exception from acquireWakeLock skips acquireWifiLock, because the whole sequence
        // shares this one catch, which only prints the message.
        try {
            //首先判断是否在白名单，在不在通知用户跳转到白名单
            if (isBatteryOptimizationIgnored()) {
                println("已经在白名单中了")
            } else {
                //请求加入白名单
                requestBatteryOptimizationExemption()
            }

            acquireWakeLock()
            acquireWifiLock()
        } catch (e: java.lang.Exception) {
            println(e.message)
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Log.e("=======", "configureFlutterEngine 原生代码初始化")
        // 关键！！！：注册app的flutter 插件
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // 原生cgm服务
       CgmMethodChannel(flutterEngine)
        //通信服务
        BgmMethodChannel(this, flutterEngine)
        //应用许可是否具有访问权限的获取
        PermissionMethodChannel(this, flutterEngine)
        //原生方法的调用
        NativeMethodChannel(this, flutterEngine)
    }

    /************** acitvity声明周期回调 */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }


    override fun onDestroy() {
        // Stops ForegroundService before the activity is torn down, so it does not keep running
        // after the activity is destroyed, and releases the wake and wifi locks.
        getActivity().stopService(Intent(getActivity(), ForegroundService::class.java))
        // The isHeld checks skip the release when a lock was never created or is not held, because
        // releasing an unheld lock throws.
        if (wakeLock?.isHeld == true) wakeLock!!.release()
        if (wifiLock?.isHeld == true) wifiLock!!.release()
        super.onDestroy()
    }
}
