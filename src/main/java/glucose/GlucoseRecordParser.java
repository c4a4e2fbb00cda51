/*
 * Decodes a glucose measurement record from an array of byte values into a GlucoseRecord and its
 * MeasurementFlags. parseRecord walks the array with a running index, and each parse method reads
 * its field at that index and returns the index just past it, so the calls must run in record
 * order. The flags byte is read first, and its bits decide whether the optional time offset,
 * type-and-location and sensor status fields are read. Any exception during the walk makes
 * parseRecord return null.
 */
package glucose;

import measurement.GlucoseRecord;
import measurement.MeasurementFlags;
import measurement.RecordCharacteristic;
import model.SensorStatus;
import util.ConversionUtils;

/**
 * Parser method to decode glucose records. 
 */
public class GlucoseRecordParser {


	/**
	 * Method to format one value of the record as a String of 8 bits 
	 * @param recordFile the record data
	 * @param index position of the value
	 * @return the value as 8 binary digits
	 */
	private String readBinaryByte(RecordCharacteristic recordFile, int index) {

		// Pads the binary form to 8 digits, so 5 becomes 00000101. A negative value, as a signed
		// byte gives, yields 32 digits, and -1 keeps its lowest 8 as 11111111, the same result as
		// 255.
		String temporaryBinaryString = String.format("%8s", Integer.toBinaryString(recordFile.getValues()[index] )).replace(' ', '0');
		if(temporaryBinaryString.length() != 8) temporaryBinaryString = temporaryBinaryString.substring(24);// negative values give 32 bits, keep the lowest 8
		return temporaryBinaryString;
	}

	/**
	 * This method reads and decodes an unsigned 8 bit field of the record file.<br>
	 * The value is stored in the record as an int.<br>
	 * 
	 * @return the index of the next field
	 */
	private int parseDay(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		// Single-byte fields (month, day, hour, minute, second) all decode this way, giving
		// 0..255.
		String b = readBinaryByte(recordFile, index);
		int day = Integer.parseInt(b, 2);
		record.setDay(day);
		return index += 1;
	}

	/**
	 * Method to read or decode the Flags Field from the array.
	 * Each of the lowest five bits sets one flag.
	 * @return the index of the next field
	 */
	private int parseFlags(RecordCharacteristic recordFile, int index, MeasurementFlags flags) {
		String binaryString = readBinaryByte(recordFile, index);
		// Reversed so that character i is bit i counted from the least significant bit. For 0x03,
		// bits 0 and 1 are the ones set, feeding setTimeOffsetPresent and
		// setTypeAndLocationPresent; bits 5 to 7 match no case and are ignored.
		binaryString = new StringBuilder(binaryString).reverse().toString();
		char[] charFlagsArray = binaryString.toCharArray();
		int i = 0;
		for (char c : charFlagsArray) {
			switch (i) {
			case 0:
				
				flags.setTimeOffsetPresent(ConversionUtils.parseBit(c));
			
				break;
			case 1:
				
				flags.setTypeAndLocationPresent(ConversionUtils.parseBit(c));
				
				break;
			case 2:
				
				flags.setConcentrationUnits(ConversionUtils.parseBit(c));
				
				break;
			case 3:
				
				flags.setSensorStatusPresent(ConversionUtils.parseBit(c));
				
				break;
			case 4:
				
				flags.setContextInformationFollows(ConversionUtils.parseBit(c));
				
				break;
			}
			i++;
		}
		return index+=1;

	}

	private int parseConcentration(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		// SFLOAT: 12 bit mantissa and 4 bit signed exponent
		int sfloat[] = recordFile.getValues();
		int mantissa = sfloat[index] & 0xFF; // Lower 8 bits of the mantissa, also when stored signed
		index++;
		int exp = sfloat[index]>>4;  // Higher 4 bits
		// A 4-bit exponent of 8..15 is negative in two's complement: 11 gives -((~11 & 0xF) + 1) =
		// -(4 + 1) = -5. A byte stored as a negative int already shifts to a negative value, such
		// as -80 >> 4 = -5, and skips this.
		if(exp > 7) exp = -((~exp & 0xF) + 1);
		// The low nibble of the same byte supplies mantissa bits 8 to 11, giving 0..4095. Example:
		// bytes 124 and 0xB0 give mantissa 124 and exponent -5, so 0.00124.
		mantissa |= (recordFile.getValues()[index] & 0xF)<<8;
		double result = mantissa * Math.pow(10,exp);
		record.setConcentration((float)result);
		// The field spans two bytes, and index was already advanced once above.
		return index+=1;
	}

	private int parseHour(RecordCharacteristic recordFile, int index, GlucoseRecord record) {

		String b = readBinaryByte(recordFile, index);
		int hour = Integer.parseInt(b, 2);
		record.setHour(hour);
		return index+=1;
	}

	private int parseMinute(RecordCharacteristic recordFile, int index, GlucoseRecord record) {

		String b = readBinaryByte(recordFile, index);
		int minute = Integer.parseInt(b, 2);
		record.setMinute(minute);
		return index+=1;
	}

	private int parseMonth(RecordCharacteristic recordFile, int index, GlucoseRecord record) {

		String b = readBinaryByte(recordFile, index);
		int month = Integer.parseInt(b, 2);
		record.setMonth(month);
		return index+=1;
	}

	private void parseSampleLocation(RecordCharacteristic recordFile, int index, GlucoseRecord record) {

		// The high nibble of the type-and-location byte is the location, and the low nibble is the
		// sample type.
		int value = Integer.parseInt(readBinaryByte(recordFile, index).substring(0, 4), 2);
		record.setSampleLocation(value);
		String description = "";
		switch (value) {
		case 0:
			description = "Reserved for future use";
			break;
		case 1:
			description = "Finger";
			break;
		case 2:
			description = "Alternate Site Test (AST)";
			break;
		case 3:
			description = "Earlobe";
			break;
		case 4:
			description = "Control solution";
			break;
		case 15:
			description = "Sample Location value not available";
			break;
		default:
			// Codes 5 to 14 put the numeric code into the description text.
			description = "Reserved for future use ("+value+") status";
			break;
		}
		record.setSampleLocationDescription(description);
	}

	private int parseSecond(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		String b = readBinaryByte(recordFile, index);
		int second = Integer.parseInt(b, 2);
		record.setSecond(second);
		return index+=1;
	}
	
	private void parseSensorStatus(RecordCharacteristic recordFile, int index, SensorStatus sensorStatus) {
		// Reads the two bytes at the running index, the last field, and does not advance it.
		String one = readBinaryByte(recordFile, index);
		// The first byte's bits map to eight flags and the second byte's low four bits to four
		// more; its upper four bits are ignored.
		String two = readBinaryByte(recordFile, index + 1);
		one = new StringBuilder(one).reverse().toString();
		two = new StringBuilder(two).reverse().toString();
		char[] charFlagsArray = one.toCharArray();
		int i = 0;
		for (char c : charFlagsArray) {
			switch (i) {
			case 0: sensorStatus.setDeviceBatteryLow(ConversionUtils.parseBit(c));break;
			case 1: sensorStatus.setSensorMalfunction(ConversionUtils.parseBit(c));break;
			case 2: sensorStatus.setSampleSizeInsufficient(ConversionUtils.parseBit(c));break;
			case 3: sensorStatus.setStripInsertionError(ConversionUtils.parseBit(c));break;
			case 4: sensorStatus.setStripTypeIncorrect(ConversionUtils.parseBit(c));break;
			case 5: sensorStatus.setResultTooHigh(ConversionUtils.parseBit(c));break;
			case 6: sensorStatus.setResultTooLow(ConversionUtils.parseBit(c));break;
			case 7: sensorStatus.setTemperatureTooHigh(ConversionUtils.parseBit(c));break;
			}
			i++;
		}
		charFlagsArray= two.toCharArray();
		i = 0;
		for (char c : charFlagsArray) {
			switch (i) {
			case 0: sensorStatus.setTemperatureTooLow(ConversionUtils.parseBit(c));break;
			case 1: sensorStatus.setReadInterrupted(ConversionUtils.parseBit(c));break;
			case 2: sensorStatus.setGeneralDeviceFault(ConversionUtils.parseBit(c));break;
			case 3: sensorStatus.setTimeFault(ConversionUtils.parseBit(c));break;
			}
			i++;
		}
	}

	private int parseSequenceNumber(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		
		// Low byte first: the byte at index + 1 supplies the leading digits. Bytes 1 then 2 give
		// 0000001000000001 = 513.
		String binaryString = readBinaryByte(recordFile, index + 1) + readBinaryByte(recordFile, index);
		int sequenceNumber = Integer.parseInt(binaryString, 2);
		record.setSequenceNumber(sequenceNumber);
		return index += 2;
	}

	private int parseTimeOffset(RecordCharacteristic recordFile, int index, GlucoseRecord record) throws Exception {
		
		int timeOffset = Integer.parseInt(readBinaryByte(recordFile, index+1) + readBinaryByte(recordFile, index),2);
		// The 16 digits parse to 0..65535, and values from 0x8000 up are reread as signed 16-bit.
		if(timeOffset >= 0 && timeOffset <= 32767) {
			// No change
		} else if(timeOffset >= 0x8000 && timeOffset <= 0xFFFF) { // handle negatives
			// For example 0xFFFF (65535) becomes -1 and 0x8000 becomes -32768.
			timeOffset -= 0x10000;
		} else {
			throw new Exception("timeOffset["+timeOffset+"] out of range ");
		}
		record.setTimeOffset(timeOffset);
		return index+=2;
	}

	private int parseTypeAndLocation(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		// Both halves come from the same byte, so the index advances by one only here.
		parseSampleTypeLabel(recordFile, index, record);
		parseSampleLocation(recordFile, index, record);
		return index+=1;
	}
	

	private void parseSampleTypeLabel(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		// Get Lower 4 bits
		int value = Integer.parseInt(readBinaryByte(recordFile, index).substring(4, 8), 2);
		record.setSampleType(value);
		String description = ""; 
		switch (value){

		case 0:
			description = "Reserved for future use";
			break;
		case 1:
			description = "Capillary Whole blood";
			break;
		case 2:
			description = "Capillary Plasma";
			break;
		case 3:
			description = "Venous Whole blood";
			break;
		case 4:
			description = "Venous Plasma";
			break;
		case 5:
			description = "Arterial Whole blood";
			break;
		case 6:
			description = "Arterial Plasma";
			break;
		case 7:
			description = "Undetermined Whole blood";
			break;
		case 8:
			description = "Undetermined Plasma";
			break;
		case 9:
			description = "Interstitial Fluid (ISF)";
			break;
		case 10:
			description = "Control Solution";
			break;
		default:
			// Codes 11 to 15 return without setting a description, though the sample type number
			// is already stored.
			return;
		}
		record.setSampleTypeDescription(description);
	}

	private int parseYear(RecordCharacteristic recordFile, int index, GlucoseRecord record) {
		// Same low-byte-first layout as the sequence number.
		String binaryString = readBinaryByte(recordFile, index + 1) + readBinaryByte(recordFile, index);
		int year = Integer.parseInt(binaryString, 2);
		record.setYear(year);
		return index += 2;
	}

	/**
	 * @return the record, or null when the data is too short or malformed to read
	 */
	public GlucoseRecord parseRecord(RecordCharacteristic recordCharacteristic) {

		GlucoseRecord record = new GlucoseRecord();

		try {
			MeasurementFlags flags = new MeasurementFlags();

			int index = 0;

			index = parseFlags(recordCharacteristic, index,flags);
			index = parseSequenceNumber(recordCharacteristic, index,record);
			index = parseYear(recordCharacteristic, index,record);
			index = parseMonth(recordCharacteristic, index,record);
			index = parseDay(recordCharacteristic, index,record);
			index = parseHour(recordCharacteristic, index,record);
			index = parseMinute(recordCharacteristic, index,record);
			index = parseSecond(recordCharacteristic, index,record);
			// Without a time offset, concentration starts at index 10: flags take 1 byte, sequence
			// 2, year 2, then five single-byte time fields.
			if(flags.isTimeOffsetPresent()){ // Time Offset is present
				index = parseTimeOffset(recordCharacteristic, index,record);
			}
			// Concentration is always read, and the concentration-units flag does not change how
			// it is parsed. Only the time offset, type-and-location and sensor status flags change
			// which fields are read.
			index = parseConcentration(recordCharacteristic, index,record);
			if(flags.isTypeAndLocationPresent()){ // Sampling Location & Type present
				index = parseTypeAndLocation(recordCharacteristic, index, record);
			}

			if(flags.isSensorStatusPresent()){ // Contains Sensor Status present
				SensorStatus sensorStatus = new SensorStatus();
				// The index is not updated after this call, so sensor status must stay the last
				// field read.
				parseSensorStatus(recordCharacteristic, index, sensorStatus);
				record.setSensorStatus(sensorStatus);
			}

			record.complete();
			
			flags.complete();
			
			record.setFlags(flags);
		}
		catch (Exception e) {
			// Short data raises ArrayIndexOutOfBoundsException from getValues()[index]. That, the
			// time offset range exception and any other exception all end here with a printed
			// stack trace.
			e.printStackTrace();
			return null;
		}
		return record;
	}
}
