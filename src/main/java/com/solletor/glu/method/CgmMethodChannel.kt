/*
 * Bridges Dart calls on one method channel to CgmCommands, which builds encrypted command strings
 * for a CGM device and decrypts its replies. The Dart side has to follow a fixed order: loginCmd
 * first, then aesKey to derive and keep the session key, then the info, data and sensor commands
 * and parsers, all of which read that stored key. Device data parsed by deviceDataParse is kept so
 * that a7SensorDataCmd can read its storeIndex. Each reply is a map built by FlutterResultMapper
 * with code 0, except a failed sensorDataParse, which sends -1 with a message.
 */
package com.solletor.glu.method

import android.util.Log
import com.solletor.glu.utils.FlutterResultMapper
import com.solletor.glu.utils.HexUtils
import com.alibaba.fastjson2.JSON
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import model.CgmDeviceData
import protocol.CgmCommands

class CgmMethodChannel(flutterEngine: FlutterEngine) {
    private val commands: CgmCommands = CgmCommands(null)
    /**
     * Set only by deviceDataParse and read only by a7SensorDataCmd, so it stays null until
     * deviceDataParse has run.
     */
    private var parsedDeviceData: CgmDeviceData? = null
    /**
     * Session key from the aesKey call. Every later command and parser takes it, so aesKey must be
     * called first, and a new aesKey call replaces it.
     */
    private var aesKey: ByteArray = byteArrayOf()

    init {
        // Registering here makes this instance the handler for CHANNEL on this engine and replaces
        // any handler set earlier for that name.
        MethodChannel(flutterEngine.dartExecutor, CHANNEL).setMethodCallHandler(::handleCall)
    }

    private fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "loginCmd" -> {
                val map = LinkedHashMap<String, Any?>()
                map["loginCmd"] = commands.loginCmd(
                    call.argument<String?>("loginName") ?: "",
                    call.argument<String?>("defaultKey") ?: "",
                )
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "aesKey" -> {
                val loginBackValue = call.argument<String?>("loginBackValue") ?: ""
                val defaultKey = call.argument<String?>("defaultKey") ?: ""
                // The derived key is kept for later calls and is also sent back to Dart as hex.
                aesKey = commands.getAesKey2(loginBackValue, defaultKey)
                val map = LinkedHashMap<String, Any?>()
                map["aesKey"] = HexUtils.toHex(aesKey)
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "deviceInfoParse" -> {
                val deviceInfo = commands.parseDeviceInfo(
                    call.argument<String>("deviceInfo") ?: "",
                    aesKey,
                )
                val map = LinkedHashMap<String, Any?>()
                map["deviceInfo"] = JSON.toJSONString(deviceInfo)
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "a2DeviceInfoCmd" -> {
                val map = LinkedHashMap<String, Any?>()
                map["a2DeviceInfoCmd"] = commands.deviceInfoCmd()
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "a6DeviceDataCmd" -> {
                // A missing dataType defaults to 1. Only 0 selects the history command, and any
                // other value, such as 2, selects the current-data command.
                val dataType = call.argument<Int?>("dataType") ?: 1
                val key = "a6DeviceDataCmd"
                val map = LinkedHashMap<String, Any?>()
                map[key] = if (dataType == 0) {
                    commands.deviceHistoryCmd(aesKey)
                } else {
                    commands.deviceDataCmd(aesKey)
                }
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "deviceDataParse" -> {
                parsedDeviceData = commands.parseDeviceData(
                    call.argument<String>("deviceData") ?: "",
                    aesKey,
                )
                val map = LinkedHashMap<String, Any?>()
                map["deviceData"] = JSON.toJSONString(parsedDeviceData)
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "a7SensorDataCmd" -> {
                val sensorDataCmdList = mutableListOf<String>()
                // startPoint takes the values 0 and 180, so two commands are built, each asking
                // for 180 records from that offset, which covers records 0 to 359. deviceDataParse
                // must have set parsedDeviceData first, or the !! throws.
                for (startPoint in 0 until 360 step 180) {
                    sensorDataCmdList.add(
                        commands.sensorDataCmd(
                            aesKey,
                            parsedDeviceData!!.storeIndex,
                            startPoint,
                            180,
                        ),
                    )
                }
                val map = LinkedHashMap<String, Any?>()
                map["a7SensorDataCmd"] = sensorDataCmdList
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            "sensorDataParse" -> {
                val sensorDataStrList = call.argument<List<String>?>("sensorData") ?: mutableListOf()
                // Decrypted texts are joined in list order with no separator. An empty list gives
                // code 0 with empty data.
                var allData = ""
                try {
                    for (sensorDataStr in sensorDataStrList) {
                        Log.e("======", "解密前sensorData")
                        val sensorData = commands.parseSensorData(sensorDataStr, aesKey)
                        Log.e("======", "解密后sensorData")
                        allData += sensorData.text
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.success(
                        FlutterResultMapper.buildResultMap(-1, "", "解析传感器数据失败"),
                    )
                    return
                }
                val map = LinkedHashMap<String, Any?>()
                map["sensorData"] = allData
                result.success(FlutterResultMapper.buildResultMap(0, map))
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    companion object {
        /**
         * Must match the channel name used on the Dart side.
         */
        private const val CHANNEL = "com.tuscloud.plugins/cgm"
    }
}
