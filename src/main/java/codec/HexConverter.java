/*
 * Parses hex text into unsigned byte values, two digits to each value.
 */
package codec;

/**
 * Turns hex text into byte values.
 */
public class HexConverter {

	/**
	 * Reads two hex digits per value, so "0AFF" gives {10, 255}; "" gives an empty array.
	 */
	public static int[] toIntArray(String hex) {
		int[] values = new int[hex.length() / 2];
		for (int i = 0; i < values.length; i++) {
			// An odd last digit is dropped because the length halves rounding down; a non-hex pair
			// throws NumberFormatException.
			values[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return values;
	}
}
