// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend (not served by Maven Central):
// the row of series colours and labels under a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
