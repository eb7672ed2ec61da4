// Stand-in for the MPAndroidChart library, which no registry serves: a y axis and the value range it
// shows, which the chart computes from its data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mStartAtZero = true;
    private YAxisValueFormatter mValueFormatter;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public YAxis(AxisDependency axisDependency) {
        mAxisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The axis label of a value: from the formatter when one is set. */
    public String getFormattedLabel(float value) {
        // Without a formatter this shows the raw float text, such as "10.0"; the library rounds it
        // with its default formatter.
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    /** Fits the axis to the data's range, from zero when it starts at zero, with room on top. */
    public void calculate(float dataMin, float dataMax) {
        float min = mStartAtZero ? Math.min(0f, dataMin) : dataMin;
        float max = mStartAtZero ? Math.max(0f, dataMax) : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            range = Math.abs(max) > 0f ? Math.abs(max) : 1f;
            max += range / 2f;
            if (!mStartAtZero) {
                min -= range / 2f;
            }
        }
        mAxisMinimum = mStartAtZero && min >= 0f ? min : min - range * 0.1f;
        mAxisMaximum = max + range * 0.1f;
    }
}
