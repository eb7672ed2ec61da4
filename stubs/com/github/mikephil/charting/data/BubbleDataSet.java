// Stand-in for the MPAndroidChart library, which no registry serves: a series drawn as bubbles sized by each
// entry's size.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleDataSet extends DataSet<BubbleEntry> implements IBubbleDataSet {

    public BubbleDataSet(List<BubbleEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public float getMaxSize() {
        float max = 0f;
        for (BubbleEntry entry : mYVals) {
            max = Math.max(max, entry.getSize());
        }
        return max;
    }
}
