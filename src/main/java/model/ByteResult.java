/*
 * Holds a characteristic's raw bytes as ints; the array is stored and returned as given, with no
 * copy.
 */
package model;

/**
 * The raw bytes of a characteristic, one value 0-255 per byte, for ByteResultMapper.
 */
public class ByteResult {

	private int[] data;

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}
