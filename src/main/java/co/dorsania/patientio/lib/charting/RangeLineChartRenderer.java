/*
 * Extends the library's line renderer so that, for RangeLineDataSet only, a translucent min-to-max
 * range is painted before the normal line and circles. In linear mode, a path runs along the max
 * values from left to right, returns along the min values from right to left, and is closed and
 * filled. Otherwise, each entry gets a vertical stroke from min to max as wide as its circle. The
 * base renderer's mRenderPaint is shared, so its alpha is put back afterwards.
 */
package co.dorsania.patientio.lib.charting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each RangeLineDataSet's min-to-max range under its line: a band joining the ranges when
 * the linear range is on, a bar at each point when it is off.
 */
public class RangeLineChartRenderer extends LineChartRenderer {

    /**
     * Out of 255, so about 24 percent opacity.
     */
    private static final int RANGE_ALPHA = 60;

    public RangeLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, ILineDataSet dataSet, int dataSetIndex) {
        // Drawn first so the line and circles from the base renderer land on top of the range.
        if (dataSet instanceof RangeLineDataSet) {
            drawRange(c, (RangeLineDataSet) dataSet);
        }
        super.drawDataSet(c, dataSet, dataSetIndex);
    }

    private void drawRange(Canvas c, RangeLineDataSet dataSet) {
        int count = dataSet.getEntryCount();
        mRenderPaint.setColor(dataSet.getColor());
        // Must follow setColor, which replaces the alpha with the colour's own.
        mRenderPaint.setAlpha(RANGE_ALPHA);
        if (dataSet.isDrawLinearRangeEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            Path band = new Path();
            for (int i = 0; i < count; i++) {
                RangeLineEntry e = (RangeLineEntry) dataSet.getEntryForIndex(i);
                // Converts the entry's index and max value into screen pixels.
                PointF max = mChart.getPixelForValues(e.getXIndex(), e.getMax());
                if (i == 0) {
                    band.moveTo(max.x, max.y);
                } else {
                    band.lineTo(max.x, max.y);
                }
            }
            // Walks back so the outline wraps around the band; with three entries the path goes
            // max0, max1, max2, min2, min1, min0, then closes back to max0.
            for (int i = count - 1; i >= 0; i--) {
                RangeLineEntry e = (RangeLineEntry) dataSet.getEntryForIndex(i);
                PointF min = mChart.getPixelForValues(e.getXIndex(), e.getMin());
                band.lineTo(min.x, min.y);
            }
            band.close();
            c.drawPath(band, mRenderPaint);
        } else {
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // Stroke width is twice the circle radius, so a radius of 4 gives an 8-pixel bar
            // matching the circle's diameter.
            mRenderPaint.setStrokeWidth(dataSet.getCircleRadius() * 2);
            for (int i = 0; i < count; i++) {
                RangeLineEntry e = (RangeLineEntry) dataSet.getEntryForIndex(i);
                PointF min = mChart.getPixelForValues(e.getXIndex(), e.getMin());
                PointF max = mChart.getPixelForValues(e.getXIndex(), e.getMax());
                c.drawLine(min.x, min.y, max.x, max.y, mRenderPaint);
            }
        }
        // Only the alpha is restored for the base renderer's later drawing with the same paint.
        mRenderPaint.setAlpha(255);
    }
}
