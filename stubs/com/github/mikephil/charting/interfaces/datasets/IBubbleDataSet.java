// Stand-in for the MPAndroidChart library, which no registry serves: what a chart reads of a bubble data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BubbleEntry;

public interface IBubbleDataSet extends IDataSet<BubbleEntry> {
    float getMaxSize();
}
