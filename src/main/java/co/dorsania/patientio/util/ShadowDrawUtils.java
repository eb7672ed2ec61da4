/*
 * Draws a soft shadow around a path by stroking it several times, each stroke narrower and more
 * opaque than the last. A shared singleton caches the paint, maximum width and color read from
 * resources. getShadowSpacePixelSize tells callers how much room the widest stroke needs outside
 * the shape.
 */
package co.dorsania.patientio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import co.dorsania.patientio.R;

public class ShadowDrawUtils {
    private int mPassCount;
    private int mMaxShadowPixelWidth;
    private int mShadowColor;
    private Paint mShadowPaint;
    private Interpolator mInterpolator;

    private static ShadowDrawUtils sInstance;

    /**
     * Creates the single instance lazily from the first context passed; contexts passed later are
     * ignored.
     */
    public static ShadowDrawUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShadowDrawUtils(context);
        }
        return sInstance;
    }

    private ShadowDrawUtils(Context context) {
        // Six divisions give seven strokes, because the draw loop runs i from 0 through
        // mPassCount.
        mPassCount = 6;
        mInterpolator = new AccelerateInterpolator();
        mMaxShadowPixelWidth = context.getResources().getDimensionPixelSize(R.dimen.shadow_draw_utils_shadow_width);
        mShadowColor = context.getResources().getColor(R.color.shadow_draw_utils_shadow_color);
        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setAntiAlias(true);
    }

    /**
     * A stroke is centered on the path, so half of its width falls outside the shape; a 12 px
     * shadow width needs 6 px of space.
     */
    public int getShadowSpacePixelSize() {
        return (int)(mMaxShadowPixelWidth / 2.0f);
    }

    public void drawShadow(Canvas canvas, Path shape) {

        int currentAlpha;
        float currentStrokeWidth;

        if (mShadowPaint != null) {

            // Each pass draws a thinner, more opaque stroke, building up a soft shadow edge
            for (float i=0; i<=mPassCount; i++) {
                // i/mPassCount runs from 0 to 1, and the default accelerating curve squares it, so
                // alpha stays low early and reaches 96 on the last pass. With 6 passes, pass 3
                // gives 96*0.25 = 24.
                currentAlpha = (int) (96 * mInterpolator.getInterpolation(i / mPassCount));
                // Width shrinks linearly from the full width to 0 on the last pass, and a width of
                // 0 draws a hairline.
                currentStrokeWidth = mMaxShadowPixelWidth * (1.0f - (i / mPassCount));

                // Only the alpha changes from pass to pass; the RGB comes from the resource color,
                // and that color's own alpha is dropped.
                mShadowPaint.setARGB(currentAlpha, Color.red(mShadowColor), Color.green(mShadowColor), Color.blue((mShadowColor)));

                mShadowPaint.setStrokeWidth(currentStrokeWidth);

                canvas.drawPath(shape, mShadowPaint);
            }

        }

    }

}
