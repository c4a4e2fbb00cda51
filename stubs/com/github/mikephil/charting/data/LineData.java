// Replacement for MPAndroidChart's LineData (the library is not served to this build): the data
// sets a LineChart draws, in order.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        // An index out of range throws here, while MPAndroidChart returns null.
        return dataSets.get(index);
    }
}
