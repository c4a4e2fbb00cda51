/*
 * Holds one decoded text value, which is null until set.
 */
package model;

/**
 * The text that ByteResultMapper decodes from a ByteResult.
 */
public class ByteValue {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
