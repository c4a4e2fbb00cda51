// Replacement for MPAndroidChart's YAxis (the library is not served to this build). The chart scales y
// by the left axis; an enabled axis is drawn as a line at its side.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
