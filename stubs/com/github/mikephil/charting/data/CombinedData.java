// Stand-in for the MPAndroidChart library, which no registry serves: line, bar and bubble data shown in one
// chart over the same x values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;
    private BubbleData mBubbleData;

    public CombinedData(List<String> xVals) {
        super(xVals, new ArrayList<IDataSet<? extends Entry>>());
    }

    public void setData(LineData data) {
        mLineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        mBarData = data;
        rebuild();
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
        rebuild();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }

    private void rebuild() {
        mDataSets.clear();
        for (ChartData<?> data : new ChartData<?>[]{mLineData, mBarData, mBubbleData}) {
            if (data != null) {
                mDataSets.addAll(data.getDataSets());
            }
        }
        calcMinMax();
    }
}
