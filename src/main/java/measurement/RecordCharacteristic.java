/*
 * Holds the raw byte values of one measurement characteristic as ints; the array is kept and
 * handed back as passed, so the caller's later changes show through.
 */
package measurement;

/**
 * The raw bytes of a glucose measurement characteristic, one value 0-255 per byte.
 */
public class RecordCharacteristic {

	private int[] values;

	public int[] getValues() {
		return values;
	}

	public void setData(int[] values) {
		this.values = values;
	}
}
