// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.IPieDataSet (not served by
// Maven Central): a series drawn as pie slices.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IPieDataSet extends IDataSet<Entry> {
}
