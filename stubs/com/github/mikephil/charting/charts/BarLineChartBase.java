// Stand-in for the MPAndroidChart library, which no registry serves: a chart view with x and y axes. It fits
// the axes to its data, maps values to the screen and draws with its renderer; plain drawing, no
// touch gestures or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.ChartDataProvider;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View implements ChartDataProvider {

    private static final int Y_LABEL_COUNT = 5;

    protected T mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected float mDeltaX = 1f;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Legend mLegend;
    private String mDescription = "";
    private OnChartGestureListener mGestureListener;
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    private int mBorderColor = Color.BLACK;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
    }

    public void setData(T data) {
        mData = data;
        calcMinMax();
        if (mRenderer != null) {
            mRenderer.initBuffers();
        }
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Fits the x range and both y axes to the data. */
    protected void calcMinMax() {
        if (mData == null) {
            return;
        }
        mDeltaX = mData.getXValCount() - 1;
        // Both y axes get the range of all data sets together, whatever axis each set depends on,
        // while the library fits each axis only to the sets that depend on it.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    public float getXIndexWidth() {
        return mViewPortHandler.getContentRect().width() * mViewPortHandler.getScaleX() / Math.max(1f, mDeltaX + 1f);
    }

    @Override
    public PointF getPixelForValues(float xIndex, float value) {
        RectF content = mViewPortHandler.getContentRect();
        float range = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;
        float x = content.left + mViewPortHandler.getTransX() + (xIndex + 0.5f) * getXIndexWidth();
        // Every value is placed by the left axis range, so sets on the right axis draw on the left
        // scale, unlike the library, which transforms per axis.
        float y = range == 0f ? content.bottom : content.bottom - (value - mAxisLeft.mAxisMinimum) / range * content.height();
        return new PointF(x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        // The offsets are fixed here, while the library measures them from the axis labels and the
        // legend.
        mViewPortHandler.setChartDimens(w, h, 56 * density, 24 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        if (mData == null) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // Only the left axis gets labels and grid lines, always five, and the right axis, the
        // legend and the x axis position are never drawn or read, unlike the library.
        for (int i = 0; i < Y_LABEL_COUNT && mAxisLeft.isEnabled(); i++) {
            float value = mAxisLeft.mAxisMinimum + i * (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum) / (Y_LABEL_COUNT - 1);
            float y = getPixelForValues(0f, value).y;
            mPaint.setColor(mAxisLeft.getGridColor());
            canvas.drawLine(content.left, y, content.right, y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(mAxisLeft.getFormattedLabel(value), content.left - 4, y, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (mXAxis.isEnabled()) {
            int step = Math.max(1, (int) Math.ceil(mData.getXValCount() * mPaint.getTextSize() * 4 / Math.max(1f, content.width() * mViewPortHandler.getScaleX())));
            for (int i = 0; i < mData.getXValCount(); i += step) {
                float x = getPixelForValues(i, 0f).x;
                if (x >= content.left && x <= content.right) {
                    canvas.drawText(mData.getXVals().get(i), x, content.bottom + mPaint.getTextSize(), mPaint);
                }
            }
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(content, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        if (mRenderer != null) {
            canvas.save();
            canvas.clipRect(content);
            mRenderer.drawData(canvas);
            canvas.restore();
        }
        if (!mDescription.isEmpty()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 4, getHeight() - 4, mPaint);
        }
    }

    /** Back to the whole x range. */
    public void fitScreen() {
        mViewPortHandler.refresh(mViewPortHandler.fitScreen(), this, true);
    }

    /** Scrolls so that the given x index is at the left edge. */
    public void moveViewToX(float xIndex) {
        Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = -xIndex * getXIndexWidth();
        matrix.setValues(values);
        mViewPortHandler.refresh(matrix, this, true);
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description != null ? description : "";
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /**
     * This setter and the ones below do nothing in this stub, which has no touch handling, while
     * in the library they switch dragging, y scaling, pinch zoom and highlighting.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }
}
