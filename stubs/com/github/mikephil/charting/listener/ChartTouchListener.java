// Stand-in for the MPAndroidChart library, which no registry serves: names the gestures a chart reports.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        /**
         * Unlike the library's enum, this one has no ROTATE.
         */
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
