/*
 * Checks the cgm channel's encrypted exchange by playing the sensor. Sensor answers are built here
 * as a command byte followed by an AES body, and command frames the app builds are opened the same
 * way. Logging in with the default key installs the session key, which later commands and answers
 * use. So every test that goes past login logs in before anything else.
 */
package com.solletor.glu.method

import com.solletor.glu.AppHarness
import com.solletor.glu.utils.HexUtils
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CgmMethodChannelTest {
    private val defaultKey = "00112233445566778899AABBCCDDEEFF"
    /**
     * Bytes 1 to 16: the key the sensor hands over at login, and the default key for open.
     */
    private val session = ByteArray(16) { (it + 1).toByte() }
    private val app = AppHarness.launch()

    private fun bytes(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    private fun aes(mode: Int, key: ByteArray, data: ByteArray) = Cipher.getInstance("AES/ECB/PKCS5Padding")
        .run { init(mode, SecretKeySpec(key, "AES")); doFinal(data) }

    /** The sensor's answer: command byte, then body encrypted under key. */
    private fun answer(cmd: String, key: ByteArray, body: ByteArray) = cmd + HexUtils.toHex(aes(Cipher.ENCRYPT_MODE, key, body))

    /** A command frame's body decrypted under key, as hex. */
    private fun open(frame: Any?, key: ByteArray = session) =
        HexUtils.toHex(aes(Cipher.DECRYPT_MODE, key, bytes((frame as String).substring(2))))

    private fun call(method: String, args: Map<String, Any?> = emptyMap()) =
        with(AppHarness) { AppHarness.call(app, "cgm", method, args).map }
    private fun data(method: String, args: Map<String, Any?> = emptyMap()) = call(method, args)["data"] as Map<*, *>
    private fun login() =
        data("aesKey", mapOf("loginBackValue" to answer("A1", bytes(defaultKey), session), "defaultKey" to defaultKey))

    @Test
    fun loginKeyAndDeviceInfo() {
        val login = data("loginCmd", mapOf("loginName" to "nurse01", "defaultKey" to defaultKey))["loginCmd"]
        assertEquals(HexUtils.toHex("nurse01".toByteArray()), open(login, bytes(defaultKey)))
        assertEquals(HexUtils.toHex(session), login()["aesKey"])
        assertEquals("A2", data("a2DeviceInfoCmd")["a2DeviceInfoCmd"])
        val info = data("deviceInfoParse", mapOf("deviceInfo" to answer("A2", session, "SN0042".toByteArray())))
        assertTrue(info.toString(), (info["deviceInfo"] as String).contains("\"serialNumber\":\"SN0042\""))
    }

    @Test
    fun deviceDataThenSensorCommands() {
        login()
        // With dataType 0 the body is 00; with no dataType it is 01.
        assertEquals("00", open(data("a6DeviceDataCmd", mapOf("dataType" to 0))["a6DeviceDataCmd"]))
        assertEquals("01", open(data("a6DeviceDataCmd")["a6DeviceDataCmd"]))
        // The device data answer sets the stored index that the sensor data commands are built
        // from, so it must come before a7SensorDataCmd.
        data("deviceDataParse", mapOf("deviceData" to answer("A6", session, byteArrayOf(0x34, 0x12))))
        val cmds = data("a7SensorDataCmd")["a7SensorDataCmd"] as List<*>
        // storeIndex 0x1234, then startPoint 0 / 180 and count 180, two bytes each, little-endian.
        assertEquals(listOf("34120000B400", "3412B400B400"), cmds.map { open(it) })
    }

    @Test
    fun sensorDataJoinsChunksOrFailsWhole() {
        login()
        val first = answer("A7", session, byteArrayOf(1, 2, 3))
        val joined = data("sensorDataParse", mapOf("sensorData" to listOf(first, answer("A7", session, byteArrayOf(-1, 16)))))
        // Chunks are opened in order and joined, and the byte -1 shows as FF.
        assertEquals("010203FF10", joined["sensorData"])
        // the readings, sealed or open, stay out of the system log
        assertTrue(ShadowLog.getLogs().none { first in it.msg || "010203" in it.msg })
        // The second chunk is sealed under a key other than the session key, so it fails to open
        // and the whole call fails with no partial data.
        val bad = call("sensorDataParse", mapOf("sensorData" to listOf(first, answer("A7", ByteArray(16), byteArrayOf(1)))))
        assertEquals(listOf(-1, "解析传感器数据失败", ""), listOf(bad["code"], bad["message"], bad["data"]))
    }
}
