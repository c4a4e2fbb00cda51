/*
 * Exposes a Flutter method channel that decodes blood-glucose meter data handed over as strings
 * from Dart. The init block registers the channel and forwards each call to the companion's
 * onMethodCall, which dispatches on the method name. A glucose record goes through
 * GlucoseRecordParser, and its device time is shifted by the record's minute offset before the
 * fields are returned. Serial and model numbers go through StringResultMapper. Replies are maps
 * from FlutterResultMapper.buildResultMap, with code 0 on success or -1 plus a message on failure,
 * and unknown names get notImplemented.
 */
package com.solletor.glu.method

import android.util.Log
import codec.HexConverter
import com.solletor.glu.MainActivity
import com.solletor.glu.utils.FlutterResultMapper
import com.alibaba.fastjson2.JSONObject
import glucose.GlucoseRecordParser
import glucose.StringResultMapper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import measurement.RecordCharacteristic
import model.StringResult
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap

class BgmMethodChannel(activity: MainActivity, flutterEngine: FlutterEngine) {

    companion object {
        /**
         * Keeps no state: each call builds its own parser, mapper and formatter, so nothing is
         * shared between calls.
         */
        private fun onMethodCall(
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            when (call.method) {
                //解析血糖数据
                "parseMeasureGlu" -> {
                    val measureGlu = call.argument<String>("measureGlu") ?: ""
                    val datas = HexConverter.toIntArray(measureGlu)
                    Log.e("======", "parseMeasureGlu " + measureGlu + "   " + datas.size)
                    // Only a non-empty array is parsed; otherwise the reply is code -1 with the
                    // no-data message.
                    if (datas.isNotEmpty()) {
                        val parser = GlucoseRecordParser()
                        val input =
                            RecordCharacteristic()
                        input.setData(datas)
                        val measurementDto = parser.parseRecord(input)
                        println("蓝牙解析数据 ------------>>>>>$measurementDto")
                        // null: the record is too short or malformed to read.
                        if (measurementDto == null) {
                            result.success(FlutterResultMapper.buildResultMap(-1, emptyMap<String, Any>(), "解析数据异常"))
                            return
                        }

                        // LinkedHashMap keeps the keys in the order they are put, so Dart receives
                        // them in that order.
                        val resultMap = LinkedHashMap<String, Any>()
                        try {
                            // The formatter uses the default time zone and lenient parsing, so
                            // unpadded fields such as a single-digit month or minute still parse,
                            // and the Calendar below reads the result back in the same zone.
                            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            val dateText =
                                "${measurementDto.year}-${measurementDto.month}-${measurementDto.day} ${measurementDto.hour}:${measurementDto.minute}:00"
                            val date = df.parse(dateText)
                            println("处理之前的时间：" + date)
                            //设备记录时间的时间戳
                            val recordTime = date.time
                            println("现在的时间戳：$recordTime")
                            //sdk解析时间
                            val min = measurementDto.timeOffset.toLong()
                            println("sdk解析：$min")
                            //解析出的分钟数换算成毫秒
                            val offsetMillis = min * 60 * 1000
                            println("sdk解析之后的时间戳：$offsetMillis")
                            //获得解析的时间戳
                            val parseTimes = recordTime + offsetMillis
                            println(parseTimes)

                            // Splitting the shifted timestamp back into fields carries over any
                            // hour, day, month or year boundary that the offset crosses.
                            val calendars = Calendar.getInstance()
                            calendars.timeInMillis = parseTimes

                            resultMap["glu"] = measurementDto.concentration
                            resultMap["year"] = calendars.get(Calendar.YEAR)
                            // Calendar.MONTH is zero-based, so adding 1 returns months as 1 to 12.
                            resultMap["month"] = calendars.get(Calendar.MONTH) + 1
                            resultMap["day"] = calendars.get(Calendar.DAY_OF_MONTH)
                            resultMap["hour"] = calendars.get(Calendar.HOUR_OF_DAY)
                            resultMap["minute"] = calendars.get(Calendar.MINUTE)
                            resultMap["type"] = measurementDto.sampleType
                            resultMap["typeDesc"] = measurementDto.sampleTypeDescription
                            resultMap["unit"] = measurementDto.flags.isConcentrationUnits
                        } catch (e: ParseException) {
                            e.printStackTrace()
                            result.success(FlutterResultMapper.buildResultMap(-1, emptyMap<String, Any>(), "解析数据异常"))
                            return
                        }

                        result.success(FlutterResultMapper.buildResultMap(0, resultMap))
                    } else {
                        result.success(FlutterResultMapper.buildResultMap(-1, emptyMap<String, Any>(), "没有可读数据"))
                    }
                }
                //解析序列号
                "parseSerialNumber" -> {
                    val serialNumber = call.argument<String>("serialNumber")
                    val data = serialNumber ?: ""
                    // Serial and model numbers are decoded the same way, and only dto.value is
                    // returned; the JSON string is built just for logging.
                    val mapper = StringResultMapper()
                    val input = StringResult()
                    input.setData(HexConverter.toIntArray(data))
                    val dto = mapper.decode(input)

                    println("parseSerialNumber------------>>>>>$dto")
                    val json = JSONObject.toJSONString(dto)
                    println("parseSerialNumber json------------>>>>>\r\n$json")
                    val resultMap = LinkedHashMap<String, Any>()
                    resultMap["serialNumber"] = dto.value
                    result.success(FlutterResultMapper.buildResultMap(0, resultMap))
                }
                //解析型号
                "parseModelNumber" -> {
                    val modelNumber = call.argument<String>("modelNumber")
                    val data = modelNumber ?: ""
                    // Same decoding as the serial number branch, stored under the modelNumber key.
                    val mapper = StringResultMapper()
                    val input = StringResult()
                    input.setData(HexConverter.toIntArray(data))
                    val dto = mapper.decode(input)

                    println("dto------------>>>>>$dto")
                    val json = JSONObject.toJSONString(dto)
                    println("json------------>>>>>\r\n$json")

                    val resultMap = LinkedHashMap<String, Any>()
                    resultMap["modelNumber"] = dto.value
                    result.success(FlutterResultMapper.buildResultMap(0, resultMap))
                }
                else -> result.notImplemented()
            }
        }
    }

    init {
        // The channel name must match the one used on the Dart side, or calls never reach this
        // handler.
        val c = MethodChannel(flutterEngine.dartExecutor, "com.tuscloud.plugins/bgm")
        // Every branch of onMethodCall answers through result exactly once, returning right after
        // an early error reply.
        c.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            onMethodCall(call, result)
        }
    }
}
