package co.dorsania.patientio.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import co.dorsania.patientio.R;

/**
 * Bitmap drawable that paints a red count circle with white text near its top-right corner when
 * the count is positive.
 */
public class BadgedBitmapDrawable extends BitmapDrawable {
	
    private int mBadgeCount = 0;
    private Paint mBadgeBackgroundPaint;
    private Paint mTextPaint;
    private int mBadgeRadius;
 
    public void setBadgeCount(int count) {
        mBadgeCount = count;
 
        // Force a redraw
        invalidateSelf();
    }
 
    private void init(Resources res) {
        mBadgeRadius = res.getDimensionPixelSize(R.dimen.badge_radius);
 
        // Badge background paint
        mBadgeBackgroundPaint = new Paint();
        mBadgeBackgroundPaint.setAntiAlias(true);
        mBadgeBackgroundPaint.setColor(0xFFFF0000);
        mBadgeBackgroundPaint.setStyle(Paint.Style.FILL);
 
        // Badge text paint
        mTextPaint = new Paint();
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextSize(getDefaultTextSize());
    }
 
    private float getDefaultTextSize() {
    	
        // Text size follows the badge radius. For example, a radius of 8px gives 10px text.
        return mBadgeRadius * 1.25f;
    }
 
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
 
        if (mTextPaint == null && getCallback() instanceof View) {
            init(((View) getCallback()).getResources());
        }
 
        if (mBadgeCount > 0 && mTextPaint != null) {
        	// reset the scale
        	mTextPaint.setTextScaleX(1f);
        	
            // Position the badge in the top-right quadrant of the icon.
            int centerX = canvas.getClipBounds().right - mBadgeRadius * 2;
            int centerY = (int) (mBadgeRadius / 2.0f);
            
            // Center align the text so we only have to calculate the y position
            int textBaseline = (int) (centerY - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));
            
            // Counts above 99 collapse to "99+" to keep the text short.
            String text = "" + (mBadgeCount > 99 ? "99+" : mBadgeCount);
            float textWidth = mTextPaint.measureText(text);
            // keep shrinking the scale until it fits
            while(textWidth > mBadgeRadius * 2 - mBadgeRadius / 2f) {
            	mTextPaint.setTextScaleX(mTextPaint.getTextScaleX() - 0.1f);            	
                textWidth = mTextPaint.measureText(text);
            }
 
            // Draw badge circle
            canvas.drawCircle(centerX, centerY, mBadgeRadius, mBadgeBackgroundPaint);
 
            // Draw badge count text inside the circle
            
            canvas.drawText(text, centerX, textBaseline, mTextPaint);
        }
    }
}
