/*
 * Drives a home-screen widget that shows the newest reading, a trend arrow and a line chart of
 * recent points. On an update request the provider holds the broadcast with goAsync and asks the
 * server for the last report time. Only when that time is newer than the stored one does it fetch
 * the full widget payload. Fetched parts are written to shared preferences as JSON under
 * "three_hour_data" and "send_widget_data". Each redraw reads those stored strings back rather
 * than the network result, so any broadcast can repaint from cache. A redraw builds a RemoteViews
 * per widget id, renders an off-screen LineChart into a bitmap and attaches a tap intent that
 * opens MainActivity.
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
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews

import com.solletor.glu.AppContext
import com.solletor.glu.DateAxisFormatter
import com.solletor.glu.MainActivity
import com.solletor.glu.bean.GluBeanData
import com.solletor.glu.bean.GluDetailBean
import com.solletor.glu.bean.LastTimeBean
import com.solletor.glu.bean.LatestGluNfc
import com.solletor.glu.bean.UnionListBean
import com.solletor.glu.utils.SharedPrefsUtils
import com.solletor.glu.utils.ShareBitmapUtils as WidgetUtils
import com.alibaba.fastjson2.JSONObject
import com.drake.net.Get
import com.drake.net.utils.scopeNet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import com.sensemed.glu.R

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

import com.github.mikephil.charting.components.XAxis

import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

/**
 * 血糖图表桌面小组件
 */
class ChartWidgetProvider : AppWidgetProvider() {
    /**
     * Set only in onUpdate; getNewestData redraws through getContext, and refreshWidgets does
     * nothing while this is null.
     */
    private var mContext: Context? = null
    private val TAG = ChartWidgetProvider::class.java.simpleName
    /**
     * Parsed history kept between updateWidget and createChartView; it is replaced only when the
     * stored JSON is longer than 10 characters, otherwise it keeps its previous contents.
     */
    private var unionList: UnionListBean? = null
    private var latestData: GluBeanData? = null
    /**
     * Fetches the widget payload, stores each non-null part in preferences and then repaints from
     * those preferences; the finally block finishes the broadcast held by onUpdate once the scope
     * ends.
     */
    private fun getNewestData(pendingResult: PendingResult?) {
        Log.e("NewAppWidget", "getNewestData ForegroundService start")
        scopeNet {
            val data = Get<GluBeanData>("/tusglu/app/v2/widget/getLastGluAndCgm").await()
            val mHistoryList = data.gluList
            val latestResult = data.latestGluManual
            val trendDataBean = data.latestGluNfc
            // The list is wrapped under "threeHourList" so that updateWidget can parse the stored
            // string back as a UnionListBean.
            if (mHistoryList != null) {
                val jsonObject = JSONObject()
                jsonObject["threeHourList"] = mHistoryList
                SharedPrefsUtils.putValue(AppContext.instance, "three_hour_data", jsonObject.toString())
            }
            // Manual and trend results share the "send_widget_data" key; when both are present the
            // trend one is written second and wins, with isTrend marking which one it is.
            if (latestResult != null) {
                val jsonObject = JSONObject()
                jsonObject["dataJson"] = latestResult
                jsonObject["isTrend"] = false
                SharedPrefsUtils.putValue(AppContext.instance, "send_widget_data", jsonObject.toString())
            }
            if (trendDataBean != null) {
                val jsonObject = JSONObject()
                jsonObject["dataJson"] = trendDataBean
                jsonObject["isTrend"] = true
                SharedPrefsUtils.putValue(AppContext.instance, "send_widget_data", jsonObject.toString())
            }
            // Repaints from the values just stored, not from the response object.
            refreshWidgets(getContext())
        }.finally { pendingResult?.finish() }
        // scopeNet launches and returns at once, so this logs before the request has completed.
        Log.e("NewAppWidget", "getNewestData: ForegroundService end")
    }

    override fun onDisabled(context: Context) {
        Log.e(TAG, "onDisabled: ")
    }

    /**
     * Draws from cached preferences only; no network call happens here.
     */
    override fun onEnabled(context: Context) {
        refreshWidgets(context)
    }

    /**
     * super dispatches standard widget actions such as update to onUpdate, and every non-null
     * intent then also gets an immediate repaint from cache.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent == null) return
        refreshWidgets(context)
    }

    /**
     * 刷新所有Widget
     */
    private fun refreshWidgets(context: Context?) {
        //获取实例
        if (context != null) {
            // The class name is a fixed string, so it must match this class's fully qualified
            // name, or no widget ids are found.
            val componentName =
                ComponentName(context.packageName, "com.solletor.glu.smwidget.ChartWidgetProvider")
            // With no placed widgets the array is empty and nothing is drawn.
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName)
            for (i in ids) {
                Log.e(TAG, "refreshWidget:$i ")
                updateWidget(context, AppWidgetManager.getInstance(context), i)
            }
        }
    }

    fun getContext(): Context? {
        return mContext
    }


    /**
     * The given ids are not used; the repaint later looks up all ids through refreshWidgets.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.e(TAG, "onUpdate: ")
        mContext = context
        checkLastReportTime(goAsync())
    }


    /** The update broadcast, held by goAsync, is finished here, or by getNewestData when it fetches. */
    private fun checkLastReportTime(pendingResult: PendingResult?) {
        // Set before getNewestData is launched, so the finally below leaves the broadcast for that
        // fetch to finish instead of finishing it twice.
        var fetching = false
        scopeNet {
            val latest = Get<LastTimeBean>("/tusglu/app/v2/widget/getLastReportTime").await()
            // A missing server time counts as 0; for example stored 1000 and server 1500 fetches,
            // while server 1000 does not.
            val lastTime = latest.lastTime ?: 0
            // The default is -1, so the first run, with nothing stored, fetches; after that only a
            // strictly later server time does.
            val lastTimeBefore = SharedPrefsUtils.getValue("last_time", -1L) as Long
            // 服务器有更新的上报时才拉取最新数据
            if (lastTimeBefore < lastTime) {
                fetching = true
                getNewestData(pendingResult)
            }
            // Stored after the comparison, so the next check compares against this server value.
            SharedPrefsUtils.putValue("last_time", lastTime)
        }.finally { if (!fetching) pendingResult?.finish() }
    }

    /**
     * 更新单个Widget内容
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // A fresh RemoteViews is built on each call, so anything not set here shows the layout's
        // defaults.
        val views = RemoteViews(context.packageName, R.layout.chart_app_widget)
        // The empty default and the length check skip parsing when nothing has been stored.
        val jSon = SharedPrefsUtils.getValue("three_hour_data", "").toString()
        if (jSon.length > 10) {
            unionList = Gson().fromJson(jSon, UnionListBean::class.java)
        }
        val jsonContent = SharedPrefsUtils.getValue("send_widget_data", "").toString()
        var value = 0.0
        var time = 0L
        // The value -100 marks "no trend" and later hides the arrow; a value of 0 keeps the text
        // and chart from being set.
        var slope = -100.0

        val result: LatestGluNfc?
        if (jsonContent.length > 10 && jsonContent.contains("dataJson")) {
            latestData = Gson().fromJson(jsonContent, GluBeanData::class.java)
            result = latestData?.dataJson
        } else {
            latestData = Gson().fromJson(jsonContent, GluBeanData::class.java)
            result = if (latestData?.latestGluManual == null)
                latestData?.latestGluNfc
            else
                latestData?.latestGluManual
        }
        // The empty placeholder is hidden only when a result exists.
        if (result != null) {
            views.setViewVisibility(R.id.empty, View.GONE)
            value = result.glu ?: 0.0
            time = result.createTime ?: 0
            slope = result.slope ?: -100.0
        }
        if (value > 0) {
            // One decimal, half-up; 6.25 shows as 6.3 and 6.05 as 6.1.
            views.setTextViewText(R.id.current_mol, BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).toString())
            views.setTextViewText(R.id.time, WidgetUtils.formatClock(time))
            WidgetUtils.updateStatusView(views, value)
            val orientationBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.arrow_right)
            views.setViewVisibility(R.id.iv_arrow, if (slope != -100.0) View.VISIBLE else View.INVISIBLE)//箭头
            // The arrow bitmap is turned by 45 degrees per unit of this value, so 1 gives 45 and
            // -2 gives -90.
            val angle = WidgetUtils.slopeToAngle(slope).toFloat()
            Log.e("ChartWidgetProvider", "angle==========: $angle")
            views.setImageViewBitmap(R.id.iv_arrow, WidgetUtils.rotateBitmap(angle * 45, orientationBitmap))
            // The chart is drawn only when a positive reading exists.
            createChartView(context, views)
        }

        val intent = Intent(context, MainActivity::class.java)
        // Android 12 (S) and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
        // there; earlier versions use FLAG_UPDATE_CURRENT.
        val flag = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_IMMUTABLE
        // Request code 0 is the same for every widget id, so all widgets share one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, flag)
        views.setOnClickPendingIntent(R.id.ll_root, pendingIntent)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Inflates a chart layout off-screen, fills it from unionList and renders it into a bitmap for
     * the image view, since RemoteViews cannot host the chart view itself.
     */
    private fun createChartView(context: Context, views: RemoteViews) {
        val inflater = LayoutInflater.from(context)
        val mHistoryList: List<GluDetailBean>? = unionList?.threeHourList
        val lineChartView: View = inflater.inflate(R.layout.app_line_chart_provider_chart_layout, null, false)
        val mLineChart = lineChartView.findViewById<LineChart>(R.id.line_chart)
        mLineChart.description.isEnabled = false
        val xAxis = mLineChart.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        mLineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = DateAxisFormatter(mLineChart)
        // The true flag forces exactly 5 evenly spaced labels.
        xAxis.setLabelCount(5, true)
        val leftAxis = mLineChart.axisLeft
        val rightAxis = mLineChart.axisRight
        rightAxis.isEnabled = false
        leftAxis.isEnabled = false
        val l = mLineChart.legend
        l.isEnabled = false // 隐藏图例
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        mLineChart.setDrawGridBackground(false)//是否显示区域背景颜色
        //当前时间前3小时到后0.5小时
        val now = Date()
        // The range runs from 3 hours before now (10,800,000 ms) to 30 minutes after (1,800,000
        // ms); 3600*1000*3 still fits in an Int before widening.
        val axisMinimum = (now.time - (3600 * 1000 * 3).toLong()).toFloat()
        val axisMaximum: Float = (now.time + (3600 * 500).toLong()).toFloat()

        //设置X轴的视图范围
        xAxis.mAxisMaximum = axisMaximum

        //y轴数据集合
        val values1 = ArrayList<Entry>()
        val values2 = ArrayList<Entry>()
        // The start value of 2 means the axis top is at least 4 after the +2 below.
        var yMax1 = 2.0f
        if (mHistoryList != null) {
            val leftData = mHistoryList.toList()
            var x: Float
            var y1: Float
            var y2: Float
            for (i in leftData.indices) {
                val threeHourListDTO = leftData[i]
                // meterTime is preferred; a missing or zero meterTime falls back to createTime.
                var time: Number = threeHourListDTO.meterTime ?: 0f
                if (time.toFloat() == 0f) {
                    time = threeHourListDTO.createTime ?: 0
                }
                y1 = threeHourListDTO.measureValue ?: 0f
                y2 = threeHourListDTO.glu ?: 0f
                x = time.toFloat()
                yMax1 = Math.max(yMax1, Math.max(y1, y2))
                Log.e(TAG, "createChartView: $y2=====$x=====${WidgetUtils.formatTimeHm(x.toLong())}")
                // The x value is the list index and the timestamp rides along as the entry's data, a
                // Long that keeps its milliseconds, so points are evenly spaced whatever the time
                // gaps between readings.
                values1.add(Entry(i.toFloat(), y2, time.toLong()))
                // values1 carries glu for the blue line and values2 carries measureValue for the
                // green one.
                values2.add(Entry(i.toFloat(), y1, time.toLong()))
            }

        }
        // An empty history gets one zero point at index 0 so that each set has data.
        if (values1.size == 0) {
            values1.add(Entry(0f, 0f, axisMinimum))
            values2.add(Entry(0f, 0f, axisMinimum))
        }
        // One trailing point at index size with y of -1, below the axis minimum of 0, is appended
        // to both sets as the same Entry object; with 3 readings it sits at index 3.
        val yLastValue1 = Entry(values1.size.toFloat(), -1f, axisMaximum)
        values1.add(yLastValue1)
        values2.add(yLastValue1)
        // The top is the largest reading plus 2, so a peak of 8.4 gives 10.4.
        leftAxis.axisMaximum = yMax1 + 2
        leftAxis.axisMinimum = 0f


        val set1 = createDataSet(values1, Color.parseColor("#018DC8"))

        val set2 = createDataSet(values2, Color.parseColor("#50B432"))
        // Overrides the 1f width set in createDataSet.
        set1.lineWidth = 2f // 设置线的宽度
        set2.lineWidth = 2f

        val data: LineData = LineData(set1, set2)
        //加载数据到图表
        mLineChart.setData(data)
        // Width is fixed at exactly 1080 px while height is unspecified, so the layout decides it;
        // layout and the bitmap then use the measured size.
        lineChartView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.UNSPECIFIED)
        )
        lineChartView.layout(
            0, 0, lineChartView.measuredWidth,
            lineChartView.measuredHeight
        )

        val chartBitmap =
            Bitmap.createBitmap(lineChartView.width, lineChartView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(chartBitmap)
        // Filled white before drawing so the bitmap has an opaque background.
        canvas.drawColor(Color.WHITE)
        lineChartView.draw(canvas)
        views.setImageViewBitmap(R.id.imgLineChart, chartBitmap)
    }

    /**
     * Applies the shared styling for both lines: values, icons, fill and circles are off, and
     * HORIZONTAL_BEZIER smooths the line between points; both sets get the same "DataSet 1" label,
     * which stays unseen since the legend is disabled.
     */
    private fun createDataSet(values: ArrayList<Entry>, color: Int): LineDataSet {
        val mLineDataSet = LineDataSet(values, "DataSet 1")
        mLineDataSet.setDrawIcons(false)
        mLineDataSet.setDrawValues(false)
        mLineDataSet.setDrawCircles(false)
        mLineDataSet.setDrawFilled(false)
        mLineDataSet.setDrawCircleHole(false)
        mLineDataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        mLineDataSet.color = color // 线
        mLineDataSet.setCircleColor(Color.BLACK)
        mLineDataSet.lineWidth = 1f // 设置线的宽度
        mLineDataSet.circleRadius = 3f // 设置点的半径
        mLineDataSet.setDrawCircleHole(false)
        mLineDataSet.formLineWidth = 1f
        mLineDataSet.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        mLineDataSet.formSize = 15f
        mLineDataSet.valueTextSize = 9f
        return mLineDataSet
    }
}
