// Stand-in for the MPAndroidChart library, which no registry serves: what a chart reads of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    int getCircleColor();

    float getCircleRadius();

    float getLineWidth();

    DashPathEffect getDashPathEffect();
}
