/*
 * Turns a ByteResult's data into a byte array and stores it as a String in a new ByteValue.
 */
package glucose;

import model.ByteResult;
import model.ByteValue;
import util.ConversionUtils;

/**
 * Maps a byte[] to a simple result.
 */
public class ByteResultMapper {

	private void decodeInto(ByteResult result, ByteValue target) {
		byte[] simpleValue = ConversionUtils.toByteArray(result.getData());
		// The String(byte[]) constructor decodes with the platform default charset.
		String resultByteArray = new String(simpleValue);
		target.setValue(resultByteArray);
	}


	public ByteValue decode(ByteResult result) {
		ByteValue simpleValue = new ByteValue();
		decodeInto(result, simpleValue);
		return simpleValue;
	}
}
