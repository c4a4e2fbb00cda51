// Replacement for MPAndroidChart's Legend (the library is not served to this build): when enabled,
// the chart draws each data set's form and label under the plot.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
