/*
 * Tests GlucoseRecordParser on records that parse builds from hex strings through HexConverter
 * into a RecordCharacteristic. The tests check how optional fields move the offsets of the fields
 * that follow them, how signed byte values are read, and that a record too short to hold its
 * fields gives null. A last test covers ByteResultMapper's text decoding.
 */
package glucose

import codec.HexConverter
import measurement.RecordCharacteristic
import model.ByteResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GlucoseRecordParserTest {
    private fun parse(hex: String) =
        GlucoseRecordParser().parseRecord(RecordCharacteristic().apply { setData(HexConverter.toIntArray(hex)) })

    @Test
    fun optionalFieldsShiftTheLayout() {
        // time offset FFF1 is -15 min; SFLOAT 7A D0 is 122e-3
        val withOffset = parse("010100E8070C1F173200F1FF7AD0")
        assertEquals(-15, withOffset.timeOffset)
        assertEquals(0.122f, withOffset.concentration, 1e-6f)
        assertEquals(2024, withOffset.year)
        assertEquals(23, withOffset.hour)

        // no time offset: the concentration follows the seconds; mol/L units; no type given
        val plain = parse("040100E8070C1F1732007AD0")
        assertEquals(0, plain.timeOffset)
        assertEquals(0.122f, plain.concentration, 1e-6f)
        assertEquals(true, plain.flags.isConcentrationUnits)
        assertNull(plain.sampleTypeDescription)

        // sample types 11 to 15 keep the type but no description
        val reserved = parse("020100E8070C1F1732007AD01B")
        assertEquals(11, reserved.sampleType)
        assertNull(reserved.sampleTypeDescription)
    }

    @Test
    fun statusFollowsTheLastFieldSignedBytesAndShortRecords() {
        // sensor status without time offset or type: its two bytes follow the concentration
        val status = parse("080100E8070C1F1732007AD00100")
        assertEquals(true, status!!.flags.isSensorStatusPresent)
        assertEquals(0.122f, status.concentration, 1e-6f)

        // SFLOAT 80 D0 given as signed bytes is 128e-3
        val signed = intArrayOf(0, 1, 0, 0xE8, 7, 12, 31, 23, 50, 0, -128, -48)
        assertEquals(0.128f, GlucoseRecordParser().parseRecord(RecordCharacteristic().apply { setData(signed) }).concentration, 1e-6f)

        // too short to hold the concentration: no record
        assertNull(parse("0B0100E807"))
    }

    @Test
    fun byteResultMapperDecodesText() {
        // The middle value is larger than a byte, yet B is expected in its place, so the decoder
        // keeps only the low eight bits of each value.
        val result = ByteResult().apply { data = intArrayOf(0x41, 0x142, 0x43) }
        assertEquals("ABC", ByteResultMapper().decode(result).value)
    }
}
