// Stand-in for the MPAndroidChart library, which no registry serves: a chart that holds bar data.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends ChartDataProvider {
    BarData getBarData();
}
