// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.IBarDataSet (not served by
// Maven Central): a series drawn as bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    /** Share of each bar's slot, in percent, left empty between bars. */
    float getBarSpacePercent();
}
