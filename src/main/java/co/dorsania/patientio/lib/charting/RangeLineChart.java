/*
 * A line chart that draws with RangeLineChartRenderer and keeps a nonzero x-range whenever it has
 * values.
 */
package co.dorsania.patientio.lib.charting;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

public class RangeLineChart extends LineChart {

    public RangeLineChart(Context context) {
        super(context);
    }

    public RangeLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init so the renderer the base class installs is replaced.
        mRenderer = new RangeLineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void calcMinMax() {
        // For example, a single point at x index 0 gives mDeltaX 0; it is then set to 1 so the x
        // axis has a span.
        super.calcMinMax();

        // avoid a zero x-range when there are values to plot
        if (mDeltaX == 0f && mData.getYValCount() > 0)
            mDeltaX = 1f;
    }

    @Override
    public LineData getLineData() {
        // type hint wrapper to other classes
        return (LineData)mData;
    }
}
