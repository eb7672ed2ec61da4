/*
 * HorizontalScrollView holding one TabStrip, a LinearLayout with one tab view per adapter page
 * that draws the selection line. setViewPager clears the strip, adds an internal page listener and
 * builds the tabs. setCustomTabView and setDistributeEvenly must therefore come first, and
 * setTextColor also recolours existing tabs. A tab click calls setCurrentItem. The internal
 * listener then moves the selection and line, scrolls the tab into view and forwards every
 * callback to the listener given to setOnPageChangeListener.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for the pages of a ViewPager, titled from its adapter, with a line under the
 * selected one. Tapping a tab shows its page; paging moves the selection.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DIPS = 3;
    private static final int TAB_PADDING_DIPS = 16;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private Integer mTextColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the strip across the full width when the tabs are
        // narrower, which even distribution needs.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the first colour is used. An empty call sets colour 0, which is fully transparent and
     * hides the line.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setIndicatorColor(colors.length > 0 ? colors[0] : 0);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setTextColor(int color) {
        // Kept so that tabs built later get the same colour.
        mTextColor = color;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView title = titleOf(mTabStrip.getChildAt(i));
            if (title != null) {
                title.setTextColor(color);
            }
        }
    }

    /**
     * Tabs are made from this layout, with their title set on its TextView of the given id.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Told of page changes after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // A null pager just leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // The adapter is read once, so later changes to its count or titles show only after
        // setViewPager is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            // A layout id of 0 means no custom tab view, so a centred TextView is built instead.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            } else {
                tabView = createDefaultTabView(getContext());
            }
            TextView title = titleOf(tabView);
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
                if (mTextColor != null) {
                    title.setTextColor(mTextColor);
                }
            }
            if (mDistributeEvenly) {
                // Width 0 with weight 1 splits the strip evenly, so four tabs on a 400-pixel strip
                // get 100 each. A tab inflated with the strip as parent already has LinearLayout
                // params, but the default TextView has none, so new ones are made.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            final int position = i;
            // Each tab captures its own index, so a tap pages to it and the pager listener then
            // updates the selection.
            tabView.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabStrip.addView(tabView);
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Places the line and sets each tab's selected state again.
        mTabStrip.onPageSelected(mViewPager.getCurrentItem());
    }

    private TextView titleOf(View tabView) {
        if (mTabViewLayoutId != 0) {
            // A custom tab lacking that id gives null, and its title and colour are then skipped.
            return (TextView) tabView.findViewById(mTabViewTextViewId);
        }
        return tabView instanceof TextView ? (TextView) tabView : null;
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setAllCaps(true);
        // At density 3.0 the 16 dp padding is 48 pixels on each side; the cast drops any fraction.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Updates the tabs before passing each event on, so the outside listener sees the tabs already
     * in step.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.onPageSelected(position);
            View selected = mTabStrip.getChildAt(position);
            if (selected != null) {
                // Scrolls so the selected tab's left edge sits at the view's left, as far as the
                // scroll range allows.
                smoothScrollTo(selected.getLeft(), 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The tabs in a row, drawing the line under the selected one. */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this is cleared, and without it the line would
            // never appear.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        void setIndicatorColor(int color) {
            mIndicatorPaint.setColor(color);
            invalidate();
        }

        void onPageSelected(int position) {
            mSelectedPosition = position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Until a page is selected the position is 0, so the first tab is underlined. A
            // position past the last tab finds no child and draws no line.
            View selected = getChildAt(mSelectedPosition);
            if (selected != null) {
                // The line spans the tab's left to right along the strip's bottom edge and is 3 dp
                // tall, which is 9 pixels at density 3.0.
                canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(), getHeight(), mIndicatorPaint);
            }
        }
    }
}
