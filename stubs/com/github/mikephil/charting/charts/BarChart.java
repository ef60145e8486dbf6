// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarChart (not served by Maven Central):
// draws one bar per entry, rising from zero, with its value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<ChartData<IBarDataSet>> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPixel(int xIndex) {
        RectF r = mViewPortHandler.getContentRect();
        return r.left + r.width() * (xIndex + 0.5f) / Math.max(1, mXCount);
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        List<IBarDataSet> sets = mData.getDataSets();
        float slot = r.width() / Math.max(1, mXCount) / Math.max(1, sets.size());
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            float barWidth = slot * (1f - set.getBarSpacePercent() / 100f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float center = r.left + slot * sets.size() * e.getXIndex() + slot * (s + 0.5f);
                float top = yPixel(e.getVal() * mPhaseY);
                float zero = yPixel(0f);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(center - barWidth / 2f, Math.min(top, zero), center + barWidth / 2f, Math.max(top, zero), mRenderPaint);
                drawValueText(canvas, set, s, e, e.getVal(), center, Math.min(top, zero) - 4f);
            }
        }
    }
}
