// Stand-in for the MPAndroidChart library, which no registry serves: a chart that holds line data.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider extends ChartDataProvider {
    LineData getLineData();
}
