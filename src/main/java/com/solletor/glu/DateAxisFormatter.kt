package com.solletor.glu

import com.solletor.glu.utils.ShareBitmapUtils.formatClock
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

class DateAxisFormatter(private val lineChart: LineChart) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        var time: Number = value
        if (lineChart.data.dataSets.isNotEmpty()) {
            // 对value重新赋值
            val dataSet = lineChart.data.getDataSetByIndex(0) as LineDataSet
            // Reads the axis value as an index into the first data set, truncated, so 2.7 becomes
            // 2; the entry's data is the reading's time in milliseconds.
            time = dataSet.values[value.toInt()].data as Number
        }
        return formatClock(time.toLong())
    }
}
