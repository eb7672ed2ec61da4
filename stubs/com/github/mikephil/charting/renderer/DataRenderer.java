// Stand-in for the MPAndroidChart library, which no registry serves: draws a chart's data; plain shapes, no
// animation.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {

    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Makes ready for the chart's current data. */
    public void initBuffers() {
    }

    public abstract void drawData(Canvas c);

    /** Writes the entry's value above its point when the data set draws values. */
    protected void drawValue(Canvas c, IDataSet<?> set, int dataSetIndex, Entry entry, PointF point) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        String text = set.getValueFormatter() != null
                ? set.getValueFormatter().getFormattedValue(entry.getVal(), entry, dataSetIndex, mViewPortHandler)
                : String.valueOf(entry.getVal());
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        c.drawText(text, point.x, point.y - set.getValueTextSize() / 2, mValuePaint);
    }
}
