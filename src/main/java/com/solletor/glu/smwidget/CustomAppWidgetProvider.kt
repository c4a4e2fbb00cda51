/*
 * Drives a home-screen widget that shows the latest glucose reading, caching it as JSON in shared
 * preferences and redrawing every instance of this provider from that cache. onUpdate starts the
 * network load under goAsync, and the load stores the Gson JSON under "send_widget_data" before
 * triggering a redraw. onEnabled and every broadcast with a non-null intent only redraw from
 * whatever is already cached. A redraw parses the cache and picks a reading from dataJson, else
 * latestGluManual, else latestGluNfc. It then fills in the rounded value, clock time, status and a
 * rotated trend arrow, and makes a tap open MainActivity.
 */
package com.solletor.glu.smwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.solletor.glu.AppContext
import com.solletor.glu.MainActivity
import com.solletor.glu.bean.GluBeanData
import com.solletor.glu.bean.LatestGluNfc
import com.solletor.glu.utils.ShareBitmapUtils
import com.solletor.glu.utils.SharedPrefsUtils
import com.drake.net.Get
import com.drake.net.utils.scopeNet
import com.google.gson.Gson
import com.sensemed.glu.R

import java.math.BigDecimal

/**
 * 新版桌面小部件
 */
class CustomAppWidgetProvider: AppWidgetProvider() {

    private val tag = CustomAppWidgetProvider::class.java.simpleName

    fun getTag(): String{
        return tag
    }


    override fun onEnabled(context: Context) {
        Log.e(tag, "onEnabled: ")
        refreshWidgets(context)
    }

    override fun onDisabled(context: Context) {
        Log.e(tag, "onDisabled: ")
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        loadNewestData(context, goAsync())
    }




    /**
     * Written and read only within updateWidget, so it holds whatever cache that call last parsed.
     */
    private var latestData: GluBeanData? = null

    private fun loadNewestData(context: Context, pendingResult: PendingResult?) {
        Log.e("NewAppWidget", "getNewestData CustomAppWidgetProvider start")
        // scopeNet runs asynchronously, so the "end" log below prints before the request finishes.
        // Widgets refresh only after the JSON has been stored. The update broadcast, held by
        // goAsync, is finished when the block ends, so the process lives until then.
        scopeNet {
            // The cache and the widgets change only if this request returns a result.
            val res = Get<GluBeanData>("/tusglu/app/v2/patient/selectGluDetailByPatientId").await()
            // The result is re-serialized with Gson so that updateWidget can parse it back with
            // the same library.
            val gluBeanStr = Gson().toJson(res)
            Log.e(getTag(), "gluBeanStr: $gluBeanStr")
            val appContext = AppContext.instance
            SharedPrefsUtils.putValue(appContext, "send_widget_data", gluBeanStr)
            refreshWidgets(context)
        }.finally { pendingResult?.finish() }
        Log.e("NewAppWidget", "getNewestData: CustomAppWidgetProvider end")
    }



    private fun refreshWidgets(context: Context?) {
        if (context != null){
            val widgetManager = AppWidgetManager.getInstance(context)
            // The class name is spelled out as a string, so moving or renaming this class silently
            // leaves no widget ids to update.
            val thisAppWidget = ComponentName(
                context.packageName,
                "com.solletor.glu.smwidget.CustomAppWidgetProvider"
            )
            // When no instances are placed, the array is empty and nothing is drawn.
            val appWidgetIds = widgetManager.getAppWidgetIds(thisAppWidget)
            // Perform this loop procedure for each App Widget that belongs to this provider.
            for (appWidgetId in appWidgetIds) {
                Log.e(tag, "refreshWidget:$appWidgetId ")
                // There may be multiple widgets active, so update all of them
                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId)
            }
        }
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Get the layout for the App Widget and attach an on-click listener.
        val views: RemoteViews = RemoteViews(context.packageName, R.layout.new_app_widget)

        val baseDataStr = SharedPrefsUtils.getValue("send_widget_data", "")

        val latestBean: LatestGluNfc? =
            if (baseDataStr.toString().length > 10 && baseDataStr.toString().contains("dataJson")) {
                latestData = Gson().fromJson(baseDataStr.toString(), GluBeanData::class.java)
                latestData?.dataJson
            } else {
                latestData = Gson().fromJson(baseDataStr.toString(), GluBeanData::class.java)
                if (latestData?.latestGluManual != null) {
                    latestData?.latestGluManual
                } else {
                    latestData?.latestGluNfc
                }
            }


        // The RemoteViews are rebuilt from the layout on each call, so the empty placeholder stays
        // at its layout default unless a reading is found.
        if (latestBean != null) {
            views.setViewVisibility(R.id.empty, View.GONE)
        }
        val mmol: Double = latestBean?.glu ?: 0.0
        val timestamp: Long = latestBean?.createTime ?: 0
        // -100.0 acts as the "no slope" marker and hides the arrow below.
        val slopeValue = latestBean?.slope ?: -100.0


        // A missing or zero reading leaves the value, time and arrow at their layout defaults.
        if (mmol > 0){
            // The value is rounded half-up to one decimal, so 6.25 becomes 6.3 and 6.05 becomes 6.1.
            val rndsMol = BigDecimal.valueOf(mmol).setScale(1, BigDecimal.ROUND_HALF_UP)
            views.setTextViewText(R.id.current_mol, rndsMol.toString())
            Log.e("NewAppWidget", "rndsMol: $rndsMol")
            views.setTextViewText(
                R.id.time,
                ShareBitmapUtils.formatClock(timestamp)
            )
            ShareBitmapUtils.updateStatusView(views, mmol)

            val bitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.arrow_right)

            views.setViewVisibility(
                R.id.iv_arrow,
                if (slopeValue == -100.0) View.INVISIBLE else View.VISIBLE
            )
            // The helper's result is multiplied by 45 before rotation, so a result of 2 becomes
            // 90.
            val angle = ShareBitmapUtils.slopeToAngle(slopeValue).toFloat()
            Log.e("NewAppWidget", "angle==========: $angle")
            // The bitmap is set even when the arrow is invisible.
            views.setImageViewBitmap(R.id.iv_arrow, ShareBitmapUtils.rotateBitmap(angle * 45, bitmap))
        }


        // Tell the AppWidgetManager to perform an update on the current widget.
        views.setOnClickPendingIntent(
            R.id.ll_root, PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
        )

        // This replaces the widget's whole previous view state with these views.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class dispatches standard widget actions, such as update, to onUpdate, so an
        // update broadcast redraws from the old cache now and again after the fetch stores new
        // data.
        super.onReceive(context, intent)
        if (intent != null) {
            refreshWidgets(context)
        }
    }
}
