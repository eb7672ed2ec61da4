/*
 * Toolbar that, after each setTitle, finds the child TextViews showing exactly the new title and
 * sets them to marquee. The marquee repeats endlessly and scrolls horizontally, and the view is
 * marked selected, because a marquee only runs on a selected view.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A toolbar whose title scrolls sideways when it is too long to fit.
 */
public class MarqueeToolbar extends Toolbar {

    public MarqueeToolbar(Context context) {
        super(context);
    }

    public MarqueeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title view is found by matching its text, so an empty title also matches any other
        // empty TextView child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), title)) {
                TextView titleView = (TextView) child;
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setMarqueeRepeatLimit(-1);
                titleView.setHorizontallyScrolling(true);
                titleView.setSelected(true);
            }
        }
    }
}
