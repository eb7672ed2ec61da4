/*
 * Draws a star that fills from left to right in proportion to a percentage: an outlined star
 * tinted with the background colour, then a filled star clipped to a fraction of the width. Each
 * setter stores its value and calls invalidate, so the new colour or fill shows on the next draw.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import co.dorsania.patientio.R;

public class DongleStarView extends View {

    private Drawable mBackgroundDrawable;
    private Drawable mForegroundDrawable;
    private int mBgColor = 0xFFCCCCCC;
    private int mFgColor = 0xFFCCCCCC;
    private int mDrawableWidth;
    private int mDrawableHeight;
    /**
     * Used as a fraction of the width: 0 shows no fill, 1 fills the whole star.
     */
    private float mPercentage = 0.0f;

    public DongleStarView(Context context) {
        super(context);
        init(context, null);
    }

    public DongleStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DongleStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ico_star_outlined);
        this.mForegroundDrawable = ContextCompat.getDrawable(context, R.drawable.ico_star_filled);

        // The outlined star's intrinsic size is only used in onDraw to skip drawing when it is
        // zero; drawing itself stretches both stars to the view's bounds.
        mDrawableWidth = mBackgroundDrawable.getIntrinsicWidth();
        mDrawableHeight = mBackgroundDrawable.getIntrinsicHeight();
    }

    public void setBgColor(int color) {
        this.mBgColor = color;
        invalidate();
    }

    public void setFgColor(int color){
        this.mFgColor = color;
        invalidate();
    }

    public void setPercentage(float percentage){
        this.mPercentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackgroundDrawable != null && mDrawableWidth != 0 && mDrawableHeight != 0) {
            int w = this.getWidth();
            int h = this.getHeight();

            mBackgroundDrawable.setBounds(0,0,w,h);
            // SRC_ATOP paints the colour only where the star's pixels are opaque, so the star's
            // shape is kept while its colour is replaced.
            mBackgroundDrawable.setColorFilter(new PorterDuffColorFilter(mBgColor, PorterDuff.Mode.SRC_ATOP));
            mBackgroundDrawable.draw(canvas);

            mForegroundDrawable.setBounds(0,0,w,h);
            mForegroundDrawable.setColorFilter(new PorterDuffColorFilter(mFgColor, PorterDuff.Mode.SRC_ATOP));
            // Saving the canvas keeps the clip below from affecting anything drawn after restore.
            canvas.save();
            // The clip keeps only the left part of the filled star; with a 40-pixel-wide view and
            // a percentage of 0.5 the fill stops at 20 pixels.
            canvas.clipRect(0f,0f, mPercentage * w,h);
            mForegroundDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
