// Stand-in for the MPAndroidChart library, which no registry serves: the chart's content area and its
// zoom and scroll.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private final Matrix mMatrixTouch = new Matrix();
    private float mChartWidth;
    private float mChartHeight;
    private float mScaleX = 1f;
    private float mTransX = 0f;

    public void setChartDimens(float width, float height, float offsetLeft, float offsetBottom) {
        mChartWidth = width;
        mChartHeight = height;
        mContentRect.set(offsetLeft, offsetBottom / 2, width - offsetBottom / 2, height - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getTransX() {
        return mTransX;
    }

    /** The touch matrix zoomed by the given factors around the given point. */
    public Matrix zoom(float scaleX, float scaleY, float x, float y) {
        Matrix save = new Matrix();
        save.set(mMatrixTouch);
        save.postScale(scaleX, scaleY, x, y);
        return save;
    }

    /** Back to no zoom and no scroll. */
    public Matrix fitScreen() {
        return new Matrix();
    }

    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        float[] values = new float[9];
        mMatrixTouch.getValues(values);
        // Only the x scale and x translation are clamped, to a scale of at least 1 and a scroll
        // within the content width; the library also clamps the y scale and y translation.
        mScaleX = Math.max(1f, values[Matrix.MSCALE_X]);
        float maxTrans = -mContentRect.width() * (mScaleX - 1f);
        mTransX = Math.min(0f, Math.max(maxTrans, values[Matrix.MTRANS_X]));
        values[Matrix.MSCALE_X] = mScaleX;
        values[Matrix.MTRANS_X] = mTransX;
        mMatrixTouch.setValues(values);
        if (invalidate) {
            chart.invalidate();
        }
        newMatrix.set(mMatrixTouch);
        return newMatrix;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }
}
