// Stand-in for the MPAndroidChart library, which no registry serves: draws bubble data sets as circles sized
// by each entry's size.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BubbleChartRenderer extends DataRenderer {

    protected BubbleDataProvider mChart;

    public BubbleChartRenderer(BubbleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) {
            return;
        }
        float maxRadius = mChart.getXIndexWidth() / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBubbleDataSet set = data.getDataSets().get(i);
            float maxSize = set.getMaxSize();
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BubbleEntry e = set.getEntryForIndex(j);
                PointF p = mChart.getPixelForValues(e.getXIndex(), e.getVal());
                float radius = maxSize > 0f ? maxRadius * e.getSize() / maxSize : 0f;
                // The animation's phaseY shrinks each radius here while the bubble's centre stays
                // at its full value, whereas the library scales the entry's value with phaseY
                // instead.
                c.drawCircle(p.x, p.y, radius * mAnimator.getPhaseY(), mRenderPaint);
                drawValue(c, set, i, e, new PointF(p.x, p.y + set.getValueTextSize()));
            }
        }
    }
}
