// Stand-in for the MPAndroidChart library, which no registry serves: draws bar data sets as bars from zero,
// side by side at each x index.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        float barWidth = mChart.getXIndexWidth() * 0.8f / data.getDataSetCount();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSets().get(i);
            // Every bar of a set takes the set's single color and no bar shadow is ever drawn,
            // unlike the library, which cycles a set's colors across its entries and draws shadows
            // when they are enabled.
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                PointF top = mChart.getPixelForValues(e.getXIndex(), e.getVal() * mAnimator.getPhaseY());
                PointF base = mChart.getPixelForValues(e.getXIndex(), 0f);
                float left = top.x - mChart.getXIndexWidth() * 0.4f + i * barWidth;
                c.drawRect(left, Math.min(top.y, base.y), left + barWidth, Math.max(top.y, base.y), mRenderPaint);
                drawValue(c, set, i, e, top);
            }
        }
    }
}
