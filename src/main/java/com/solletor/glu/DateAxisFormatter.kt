package com.solletor.glu

import com.solletor.glu.utils.ShareBitmapUtils.formatClock
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import m3.k_2
import m3.l_2
import n3.g_2

class DateAxisFormatter(private val lineChart: LineChart) : g_2() {
    override fun c(value: Float): String {
        var value1: Float = value
        if ((lineChart.data as k_2).g().isNotEmpty()) {
            // 对value重新赋值
            val x = (lineChart.data as k_2).e(0) as l_2
            // Reads the axis value as an index into the first data set, truncated, so 2.7 becomes
            // 2.
            value1 = (x.f1()[value1.toInt()] as Entry).a() as Float
        }
        return value1.toLong().formatClock()
    }
}
