// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarEntry (not served by Maven Central):
// the value of one bar at an x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
