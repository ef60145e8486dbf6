// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData (not served by Maven Central):
// the x labels and the series of a bar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals);
        addDataSet(dataSet);
    }
}
