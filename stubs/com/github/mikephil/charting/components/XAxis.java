// Replacement for MPAndroidChart's XAxis (the library is not served to this build): where the labels
// go, how many, and the formatter that writes them.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private ValueFormatter valueFormatter = new ValueFormatter() { };
    private int labelCount = 6;
    private boolean forceLabels = false;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** With force, exactly count labels from the minimum to the maximum; else labels at whole steps. */
    public void setLabelCount(int count, boolean force) {
        // The count is kept as given, while MPAndroidChart clamps it to 2..25.
        labelCount = count;
        forceLabels = force;
    }

    /** The x values that get a label and a grid line, for the range mAxisMinimum..mAxisMaximum. */
    public float[] labelPositions() {
        float range = mAxisMaximum - mAxisMinimum;
        if (labelCount < 2 || range <= 0) return new float[] {mAxisMinimum};
        // Unforced steps are whole numbers of at least 1, while MPAndroidChart's rounded steps can
        // be finer.
        float step = forceLabels ? range / (labelCount - 1) : Math.max(1f, (float) Math.ceil(range / (labelCount - 1)));
        float first = forceLabels ? mAxisMinimum : (float) Math.ceil(mAxisMinimum / step) * step;
        int n = (int) Math.floor((mAxisMaximum - first) / step + 1e-4) + 1;
        float[] positions = new float[n];
        for (int i = 0; i < n; i++) positions[i] = forceLabels && i == n - 1 ? mAxisMaximum : first + i * step;
        return positions;
    }
}
