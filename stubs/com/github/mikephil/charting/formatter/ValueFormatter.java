// Replacement for MPAndroidChart's ValueFormatter (the library is not served to this build):
// turns an axis value into its label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** The label for value; by default the value as plain text. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
