// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet (not served by Maven Central):
// the entries of a bar chart and the space between the bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float mBarSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Percent of each bar's slot left empty, split on both sides of the bar. */
    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = Math.max(0f, Math.min(percent, 100f));
    }

    @Override
    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }
}
