/*
 * Blank view that reports how much of its height is currently visible on screen, as a fraction of
 * its full height.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class PercentageVisibleView extends View {
    public PercentageVisibleView(Context context) {
        super(context);
        init(context);
    }

    public PercentageVisibleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentageVisibleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PercentageVisibleView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Divides the visible height by the full height, so 50 visible pixels of a 200-pixel view
     * gives 0.25. It returns 0 when the view is entirely off screen or has zero height, and the
     * height check also avoids dividing by zero.
     */
    public float getPercentageVisible(){
        Rect bounds = new Rect();
        float pctg = 0;
        if(getGlobalVisibleRect(bounds)){
            if(bounds.height() >= 0 && getHeight() > 0) {
                int height = bounds.height();
                pctg = (float) height / getHeight();
            }
        }
        return pctg;
    }
}
