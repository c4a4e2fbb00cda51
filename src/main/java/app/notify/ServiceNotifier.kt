/*
 * Replaces the foreground service's shown notification in place. When real-time display is on and
 * a stored reading has a glucose value, it posts a notification built from that reading; otherwise
 * it puts back the service's own notification. The service's own notification is remembered in
 * shared state whenever it is seen unmarked. Notifications built here carry a marker extra, so
 * they are never mistaken for it. Nothing happens until the service has posted under the same id.
 */
package app.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.sensemed.glu.R
import com.solletor.glu.AppContext
import com.solletor.glu.bean.GluBeanData
import com.solletor.glu.utils.ShareBitmapUtils
import com.solletor.glu.utils.SharedPrefsUtils
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rebuilds the foreground service's notification: the latest stored reading while real-time
 * display is on, else the service's own title and text.
 */
object ServiceNotifier {
    /**
     * Must match the id the service posts under, since the shown notification is looked up by it
     * and replaced under it.
     */
    private const val NOTIFICATION_ID = 100
    private const val CHANNEL_ID = "5996773"
    private const val READING = "app.notify.reading"

    /** NotificationService's own notification, put back when no reading is shown. */
    private var serviceNotification: Notification? = null

    /** Does nothing while NotificationService's notification is not shown. */
    fun updateNotification() {
        val context = AppContext.instance
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = manager.activeNotifications.firstOrNull { it.id == NOTIFICATION_ID } ?: return
        // Only an unmarked notification is saved, so later updates never save a reading in place
        // of the service's own.
        if (!shown.notification.extras.getBoolean(READING)) serviceNotification = shown.notification
        // Read as the widgets read it: dataJson, else latestGluManual, else latestGluNfc.
        val data = Gson().fromJson(SharedPrefsUtils.getValue("send_widget_data", "").toString(), GluBeanData::class.java)
        val reading = data?.dataJson ?: data?.latestGluManual ?: data?.latestGluNfc
        val glu = reading?.glu
        if (SharedPrefsUtils.getValue("real_time_glu_set", false) != true || glu == null) {
            manager.notify(NOTIFICATION_ID, serviceNotification ?: shown.notification)
            return
        }
        // HALF_UP at one decimal: 6.25 shows as 6.3, and 6.24 as 6.2.
        val value = BigDecimal.valueOf(glu).setScale(1, RoundingMode.HALF_UP).toDouble()
        val icon = LayoutInflater.from(context).inflate(R.layout.notification_glu_icon, null)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.logo)
            .setCategory(NotificationCompat.CATEGORY_SYSTEM)
            .setWhen(System.currentTimeMillis())
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .setContentIntent(shown.notification.contentIntent)
            .setContentTitle("$value ${ShareBitmapUtils.glucoseStatus(glu)}".trim())
            .setContentText(ShareBitmapUtils.formatClock(reading.createTime ?: 0))
            .setLargeIcon(ShareBitmapUtils.buildShareIcon(icon, value))
            .addExtras(Bundle().apply { putBoolean(READING, true) })
        manager.notify(NOTIFICATION_ID, builder.build())
    }
}
