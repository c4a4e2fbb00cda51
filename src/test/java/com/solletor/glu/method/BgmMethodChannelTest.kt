/*
 * Plays Dart calls on the bgm channel and checks the map each handler answers with: code 0 and
 * data on success, or code -1 and a message on failure.
 */
package com.solletor.glu.method

import com.solletor.glu.AppHarness
import com.solletor.glu.AppHarness.map
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BgmMethodChannelTest {
    private val app = AppHarness.launch()

    @Test
    fun parseMeasureGlu() {
        // flags 0B, seq 1, 2024-12-31 23:50:00, offset +15 min, SFLOAT 5A B0, type/location 11, status 0000
        val r = AppHarness.call(app, "bgm", "parseMeasureGlu",
            mapOf("measureGlu" to "0B0100E8070C1F1732000F005AB0110000")).map
        assertEquals(0, r["code"])
        @Suppress("UNCHECKED_CAST") val d = r["data"] as Map<String, Any?>
        // The concentration comes back as a Float, so it is compared with a tolerance.
        assertEquals(90e-5f, d["glu"] as Float, 1e-9f)
        // the offset carries past the hour, day, month and year
        assertEquals(listOf(2025, 1, 1, 0, 5), listOf("year", "month", "day", "hour", "minute").map { d[it] })
        assertEquals(1, d["type"])
        assertEquals("Capillary Whole blood", d["typeDesc"])
        assertEquals(false, d["unit"])

        // Empty hex, and hex too short for the record, give distinct failure messages, both with
        // code -1.
        val empty = AppHarness.call(app, "bgm", "parseMeasureGlu", mapOf("measureGlu" to "")).map
        assertEquals(-1, empty["code"])
        assertEquals("没有可读数据", empty["message"])

        val short = AppHarness.call(app, "bgm", "parseMeasureGlu", mapOf("measureGlu" to "0B0100E807")).map
        assertEquals(listOf(-1, "解析数据异常"), listOf(short["code"], short["message"]))
    }

    @Test
    fun parseSerialAndModelNumber() {
        // Each byte of the text becomes two uppercase hex digits, the form both parsers read; the
        // same hex decodes to the same text as serial and as model number.
        val hex = "SN1234".toByteArray().joinToString("") { "%02X".format(it) }
        val sn = AppHarness.call(app, "bgm", "parseSerialNumber", mapOf("serialNumber" to hex)).map
        assertEquals(mapOf("serialNumber" to "SN1234"), sn["data"])
        val mn = AppHarness.call(app, "bgm", "parseModelNumber", mapOf("modelNumber" to hex)).map
        assertEquals(mapOf("modelNumber" to "SN1234"), mn["data"])
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // An unknown name on this channel is answered with notImplemented, not an error.
        assertTrue(AppHarness.call(app, "bgm", "nope").notImplemented)
    }
}
