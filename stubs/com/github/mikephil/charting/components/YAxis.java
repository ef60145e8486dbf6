// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis (not served by Maven Central):
// a vertical value axis and the formatter of its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
    private YAxisValueFormatter mValueFormatter;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The label of one axis value, through the set formatter, else with at most one decimal. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("#.#").format(value);
    }
}
