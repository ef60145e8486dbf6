// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.PieData (not served by Maven Central):
// the slice labels and the one series of a pie chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {
    public PieData(String[] xVals, IPieDataSet dataSet) {
        super(xVals);
        addDataSet(dataSet);
    }
}
