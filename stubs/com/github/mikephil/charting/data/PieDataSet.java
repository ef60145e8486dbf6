// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.PieDataSet (not served by Maven Central):
// the entries of a pie chart, one slice each.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<Entry> implements IPieDataSet {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
