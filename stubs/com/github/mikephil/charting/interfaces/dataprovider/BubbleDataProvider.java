// Stand-in for the MPAndroidChart library, which no registry serves: a chart that holds bubble data.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BubbleData;

public interface BubbleDataProvider extends ChartDataProvider {
    BubbleData getBubbleData();
}
