package glucose;

import model.StringResult;
import model.StringValue;
import util.ConversionUtils;

/**
 * Maps a byte[] to a String result.
 */
public class StringResultMapper {

	private void decodeInto(StringResult result, StringValue target) {
		byte[] byteArray = ConversionUtils.toByteArray(result.getData());
		// The String(byte[]) constructor decodes with the platform default charset.
		String decodedString = new String(byteArray);
		target.setValue(decodedString);
	}


	public StringValue decode(StringResult result) {
		StringValue simpleValue = new StringValue();
		decodeInto(result, simpleValue);
		return simpleValue;
	}
}
