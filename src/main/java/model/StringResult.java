/*
 * Holds a characteristic's raw bytes as ints, storing and returning the same array it was given.
 */
package model;

/**
 * The raw bytes of a characteristic, one value 0-255 per byte, for StringResultMapper.
 */
public class StringResult {

	private int[] data;

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}
