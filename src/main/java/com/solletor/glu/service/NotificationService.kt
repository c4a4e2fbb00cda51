/*
 * Runs as a foreground service that keeps a persistent notification while the app reads sensor
 * data. Each start command carrying an intent ensures a high-importance channel exists on API 26+.
 * It then builds a notification that opens MainActivity when tapped and promotes the service to
 * the foreground under id 100, declaring location and connected-device types on API 29+.
 * Separately, onCreate starts a Timer that logs an incrementing counter every five minutes, and
 * onDestroy cancels it before removing the notification. Binding is not supported.
 */
package com.solletor.glu.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.solletor.glu.MainActivity
import com.sensemed.glu.R

import java.util.Timer
import java.util.TimerTask

/**
 * 前台service
 */
class NotificationService : Service() {
    private val TAG = "==NotificationService=="

    override fun onBind(intent: Intent?): IBinder? {
        Log.e(TAG, "前台服务  onBind")
        return null
    }

    /**
     * Created in onCreate and cancelled in onDestroy, so its thread lives only as long as the
     * service.
     */
    private var timer: Timer? = null
    /**
     * Only the timer's background thread increments this counter.
     */
    private var counter = 0

    @SuppressLint("WrongConstant")
    private fun showNotification() {
        val manager: NotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder below, or the notification
            // has no channel on API 26+.
            val channel = NotificationChannel(
                "5996773", "清糖Air", NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(false)
            channel.setShowBadge(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            manager.createNotificationChannel(channel)
        }
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this@NotificationService, "5996773")
        builder.setSmallIcon(R.mipmap.logo)
        builder.setContentTitle("清糖Air 动态血糖仪监测中")
        // 正文
        builder.setContentText("清糖Air正在持续读取传感器数据")
        builder.setCategory(NotificationCompat.CATEGORY_SYSTEM)
        builder.setWhen(System.currentTimeMillis())
        builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

        // 点击跳转
        val intent = Intent(this@NotificationService, MainActivity::class.java)
        // Android 12+ requires an explicit mutability flag, hence FLAG_IMMUTABLE there; request
        // code 0 means repeated calls reuse one PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this@NotificationService, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both branches use id 100, so each repeated start command replaces the same
            // notification instead of adding one.
            startForeground(
                100,
                builder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            )
        } else {
            startForeground(100, builder.build())
        }
    }

    override fun onCreate() {
        super.onCreate()

        // 5分钟执行一次
        timer = Timer()
        // Delay 0 runs the first task immediately, then every 1000 * 300 = 300000 ms.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                Log.d("ForegroundService", "Timer task " + counter++)
            }
        }, 0, 1000 * 300)

        Log.e(TAG, "前台服务  onCreate")
    }

    override fun onDestroy() {
        timer?.cancel()
        // Passing true also removes the notification.
        stopForeground(true)
        super.onDestroy()
        Log.e(TAG, "前台服务  onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(TAG, "前台服务  onStartCommand")
        // A null intent arrives when the system restarts a sticky service; the service then
        // neither goes foreground nor asks to be restarted again.
        if (intent == null) {
            return START_NOT_STICKY
        }
        showNotification()
        // The base implementation returns START_STICKY, so after the service is killed the system
        // may restart it with a null intent.
        return super.onStartCommand(intent, flags, startId)
    }

}
