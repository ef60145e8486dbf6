// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.PieChart (not served by Maven Central):
// draws the entries of its one series as slices of a circle, or of a ring when the hole is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieChart extends Chart<ChartData<IPieDataSet>> {
    private boolean mUsePercentValues = false;
    private boolean mDrawSliceText = true;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private int mHoleColor = Color.WHITE;
    private boolean mRotationEnabled = true;
    private float mRotationAngle = 270f;
    private float mTouchStartAngle;
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Whether the x label of each slice is drawn on it. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** Hole radius in percent of the chart radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Radius, in percent of the chart radius, of the half-transparent circle around the hole. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Angle in degrees, clockwise from three o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
        invalidate();
    }

    @Override
    protected void calcMinMax() {
    }

    @Override
    protected void calculateOffsets() {
        float w = mViewPortHandler.getChartWidth();
        float h = mViewPortHandler.getChartHeight();
        float pad = Utils.convertDpToPixel(12f);
        float diameter = Math.max(0f, Math.min(w, h) - 2 * pad);
        mViewPortHandler.restrainViewPort(pad, pad, pad, pad);
        mCircleBox.set(w / 2f - diameter / 2f, h / 2f - diameter / 2f, w / 2f + diameter / 2f, h / 2f + diameter / 2f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        IPieDataSet set = mData.getDataSets().get(0);
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getVal());
        }
        float radius = mCircleBox.width() / 2f;
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        List<String> xVals = mData.getXVals();
        float shift = Utils.convertDpToPixel(10f);

        float angle = mRotationAngle;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; total > 0f && i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * mPhaseY;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float dx = isHighlighted(e.getXIndex(), 0) ? (float) Math.cos(mid) * shift : 0f;
                float dy = isHighlighted(e.getXIndex(), 0) ? (float) Math.sin(mid) * shift : 0f;
                Path slice = new Path();
                RectF outer = new RectF(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
                if (holeRadius > 0f) {
                    RectF inner = new RectF(cx - holeRadius + dx, cy - holeRadius + dy, cx + holeRadius + dx, cy + holeRadius + dy);
                    slice.arcTo(outer, angle, sweep);
                    slice.arcTo(inner, angle + sweep, -sweep);
                } else {
                    slice.moveTo(cx + dx, cy + dy);
                    slice.arcTo(outer, angle, sweep);
                }
                slice.close();
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawPath(slice, mRenderPaint);

                float labelRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.6f;
                float lx = cx + dx + (float) Math.cos(mid) * labelRadius;
                float ly = cy + dy + (float) Math.sin(mid) * labelRadius;
                float value = mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
                drawValueText(canvas, set, 0, e, value, lx, ly);
                if (mDrawSliceText && e.getXIndex() < xVals.size() && xVals.get(e.getXIndex()) != null
                        && !xVals.get(e.getXIndex()).isEmpty()) {
                    mValuePaint.setColor(set.getValueTextColor());
                    canvas.drawText(xVals.get(e.getXIndex()), lx, ly + mValuePaint.getTextSize(), mValuePaint);
                }
            }
            angle += sweep;
        }

        if (mDrawHole) {
            float transparentRadius = radius * mTransparentCircleRadiusPercent / 100f;
            if (transparentRadius > holeRadius) {
                mRenderPaint.setColor(mHoleColor);
                mRenderPaint.setAlpha(Math.min(Color.alpha(mHoleColor), 100));
                canvas.drawCircle(cx, cy, transparentRadius, mRenderPaint);
            }
            mRenderPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeRadius, mRenderPaint);
        }
    }

    private float angleFromCenter(float x, float y) {
        double a = Math.toDegrees(Math.atan2(y - mCircleBox.centerY(), x - mCircleBox.centerX()));
        return (float) (a < 0 ? a + 360 : a);
    }

    /** Dragging a finger turns the chart when both touch and rotation are enabled. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mRotationEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        float angle = angleFromCenter(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartAngle = angle - mRotationAngle;
                return true;
            case MotionEvent.ACTION_MOVE:
                setRotationAngle(angle - mTouchStartAngle);
                return true;
            default:
                return true;
        }
    }
}
