// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart (not served by Maven Central):
// draws each series as a polyline (or smooth curve) with its circles, fill and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPixel(int xIndex) {
        RectF r = mViewPortHandler.getContentRect();
        return mXCount <= 1 ? r.centerX() : r.left + r.width() * xIndex / (mXCount - 1);
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        List<LineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            float[] xs = new float[n];
            float[] ys = new float[n];
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = xPixel(e.getXIndex());
                ys[i] = yPixel(mAxisMin + (e.getVal() - mAxisMin) * mPhaseY);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (xs[i - 1] + xs[i]) / 2f;
                    line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[n - 1], r.bottom);
                fill.lineTo(xs[0], r.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(set.getFillColor());
                    mRenderPaint.setAlpha(85);
                    canvas.drawPath(fill, mRenderPaint);
                }
            }

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mRenderPaint);

            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                mRenderPaint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], set.getCircleRadius(), mRenderPaint);
                mRenderPaint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], Math.min(set.getCircleHoleRadius(), set.getCircleRadius()), mRenderPaint);
                Entry e = set.getEntryForIndex(i);
                drawValueText(canvas, set, s, e, e.getVal(), xs[i], ys[i] - set.getCircleRadius() - 4f);
            }
        }
    }
}
