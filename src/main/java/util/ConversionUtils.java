/*
 * Two helpers: one narrows int byte values into Java's signed bytes, and one reads a character of
 * a bit string as a boolean.
 */
package util;

/**
 * Conversions used by the glucose parsers.
 */
public class ConversionUtils {

	/**
	 * Keeps the low byte of each value, so 0x141 becomes 0x41.
	 */
	public static byte[] toByteArray(int[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Values 128 to 255 come out negative, so 255 becomes -1.
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/**
	 * '1' is true; any other digit is false.
	 */
	public static boolean parseBit(char c) {
		return c == '1';
	}
}
