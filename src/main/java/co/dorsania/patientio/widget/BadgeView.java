/*
 * TextView that stores an integer count and shows it, centred, as its text. A count of zero or
 * below clears the text but is still stored and returned by getBadgeCount.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count shown as text; a count of zero or less shows nothing.
 */
public class BadgeView extends TextView {

    private int mBadgeCount;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        // Falls back to the platform text view style, so an unstyled badge looks like a plain
        // TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setGravity(Gravity.CENTER);
    }

    public int getBadgeCount() {
        return mBadgeCount;
    }

    public void setBadgeCount(int count) {
        mBadgeCount = count;
        setText(count > 0 ? String.valueOf(count) : "");
    }
}
