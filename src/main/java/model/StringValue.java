/*
 * Holds one decoded text value, which is null until set.
 */
package model;

/**
 * The text that StringResultMapper decodes from a StringResult.
 */
public class StringValue {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
