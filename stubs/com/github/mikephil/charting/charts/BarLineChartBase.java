// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarLineChartBase (not served by Maven
// Central): a chart with an x axis and left and right y axes around a rectangle of data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private static final int LABEL_COUNT = 5;

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected float mAxisMin;
    protected float mAxisMax = 1f;
    protected int mXCount;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** The value range shown: from zero (or the lowest value, if below) to a tenth above the highest. */
    @Override
    protected void calcMinMax() {
        if (mData == null) {
            return;
        }
        mXCount = mData.getXValCount();
        float min = Math.min(0f, mData.getYMin());
        float max = mData.getYMax();
        float range = max - min;
        mAxisMin = min;
        mAxisMax = range <= 0f ? min + 1f : max + range * 0.1f;
    }

    @Override
    protected void calculateOffsets() {
        mAxisPaint.setTextSize(Utils.convertDpToPixel(10f));
        float base = Utils.convertDpToPixel(10f);
        float labelWidth = mAxisPaint.measureText(mAxisLeft.getFormattedLabel(mAxisMax)) + base;
        float left = isYAxisShown(mAxisLeft) ? labelWidth + base : base;
        float right = isYAxisShown(mAxisRight) ? mAxisPaint.measureText(mAxisRight.getFormattedLabel(mAxisMax)) + 2 * base : base;
        float xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mAxisPaint.getTextSize() + base : 0f;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.restrainViewPort(left, base + (bottom ? 0f : xLabels), right, base + (bottom ? xLabels : 0f));
    }

    private boolean isYAxisShown(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    /** Pixel x of the centre of an x index. */
    protected abstract float xPixel(int xIndex);

    protected float yPixel(float value) {
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (value - mAxisMin) / (mAxisMax - mAxisMin) * r.height();
    }

    @Override
    protected void drawData(Canvas canvas) {
        calculateOffsets();
        drawAxes(canvas);
        drawSeries(canvas);
    }

    private void drawAxes(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        mAxisPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis == mAxisLeft;
            for (int i = 0; i <= LABEL_COUNT; i++) {
                float value = mAxisMin + (mAxisMax - mAxisMin) * i / LABEL_COUNT;
                float y = yPixel(value);
                if (axis.isDrawGridLinesEnabled()) {
                    mAxisPaint.setStyle(Paint.Style.STROKE);
                    mAxisPaint.setColor(Color.GRAY);
                    mAxisPaint.setPathEffect(axis.getGridDashPathEffect());
                    Path grid = new Path();
                    grid.moveTo(r.left, y);
                    grid.lineTo(r.right, y);
                    canvas.drawPath(grid, mAxisPaint);
                    mAxisPaint.setPathEffect(null);
                }
                if (axis.isDrawLabelsEnabled()) {
                    mAxisPaint.setStyle(Paint.Style.FILL);
                    mAxisPaint.setColor(axis.getTextColor());
                    mAxisPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    float pad = Utils.convertDpToPixel(5f);
                    canvas.drawText(axis.getFormattedLabel(value), left ? r.left - pad : r.right + pad,
                            y + mAxisPaint.getTextSize() / 3f, mAxisPaint);
                }
            }
            if (axis.isDrawAxisLineEnabled()) {
                mAxisPaint.setColor(Color.GRAY);
                float x = left ? r.left : r.right;
                canvas.drawLine(x, r.top, x, r.bottom, mAxisPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float axisY = bottom ? r.bottom : r.top;
            List<String> xVals = mData.getXVals();
            for (int i = 0; i < mXCount; i++) {
                float x = xPixel(i);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mAxisPaint.setColor(Color.GRAY);
                    mAxisPaint.setPathEffect(mXAxis.getGridDashPathEffect());
                    canvas.drawLine(x, r.top, x, r.bottom, mAxisPaint);
                    mAxisPaint.setPathEffect(null);
                }
                if (mXAxis.isDrawLabelsEnabled() && i < xVals.size() && xVals.get(i) != null) {
                    mAxisPaint.setStyle(Paint.Style.FILL);
                    mAxisPaint.setColor(mXAxis.getTextColor());
                    mAxisPaint.setTextAlign(Paint.Align.CENTER);
                    float pad = Utils.convertDpToPixel(4f);
                    canvas.drawText(xVals.get(i), x, bottom ? axisY + pad + mAxisPaint.getTextSize() : axisY - pad, mAxisPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mAxisPaint.setColor(Color.GRAY);
                canvas.drawLine(r.left, axisY, r.right, axisY, mAxisPaint);
            }
        }
    }

    protected abstract void drawSeries(Canvas canvas);
}
