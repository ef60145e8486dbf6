// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineData (not served by Maven Central):
// the x labels and the series of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData() {
        super((List<String>) null);
    }

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals);
        addDataSet(dataSet);
    }
}
