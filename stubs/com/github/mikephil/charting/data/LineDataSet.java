// Replacement for MPAndroidChart's LineDataSet (the library is not served to this build): entries
// sorted by x, and how the chart draws them. The form and value-text settings are kept for their
// callers; this replacement draws no legend and no value texts.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.List;

public class LineDataSet {
    /** How the points are joined. */
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private final List<Entry> values;
    private Mode mode = Mode.LINEAR;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    /**
     * MPAndroidChart's default line width is 2.5, and its setter clamps widths to 0..10; this one
     * does not clamp.
     */
    private float lineWidth = 1f;
    /**
     * MPAndroidChart's default radius is 8, and its setter ignores radii below 1.
     */
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private float formLineWidth = 1f;
    private DashPathEffect formLineDashEffect;
    private float formSize = 8f;
    private float valueTextSize = 9f;

    public LineDataSet(List<Entry> values, String label) {
        // The label is dropped here, while MPAndroidChart keeps it as the set's legend label.
        this.values = values;
    }

    public List<Entry> getValues() {
        return values;
    }

    /** The entries carry no icons here, so there is nothing to draw or hide. */
    public void setDrawIcons(boolean enabled) {
    }

    /** This replacement draws no value texts, so there is nothing to switch. */
    public void setDrawValues(boolean enabled) {
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    /** This replacement draws no fill under the line, so there is nothing to switch. */
    public void setDrawFilled(boolean enabled) {
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getFormLineWidth() {
        return formLineWidth;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public DashPathEffect getFormLineDashEffect() {
        return formLineDashEffect;
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
        formLineDashEffect = effect;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
