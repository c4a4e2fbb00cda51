// Replacement for MPAndroidChart's AxisBase (the library is not served to this build): the range of an
// axis and its grid lines.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {
    /** The range drawn. Unless set through the setters, the chart recomputes both from its data when drawing. */
    public float mAxisMaximum;
    public float mAxisMinimum;
    public boolean mCustomAxisMax;
    public boolean mCustomAxisMin;
    private DashPathEffect gridDashPathEffect;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }
}
