// Stand-in for the MPAndroidChart library, which no registry serves: what a renderer asks of the chart it
// draws for: where a value lies on the screen.
package com.github.mikephil.charting.interfaces.dataprovider;

import android.graphics.PointF;

public interface ChartDataProvider {
    /** The pixel position of the value at that x index. */
    PointF getPixelForValues(float xIndex, float value);

    /** How wide one x index is on the screen. */
    float getXIndexWidth();
}
