// Stand-in for the NavigationTabBar library view, which no registry serves: a plain tab bar with one
// tab per model (icon, title and badge), kept in step with its ViewPager both ways.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends View implements ViewPager.OnPageChangeListener {

    public static class Model {
        private final Drawable mIcon;
        private final int mColor;
        private String mTitle = "";
        private String mBadgeTitle = "";
        private boolean mBadgeShown;

        Model(Builder builder) {
            mIcon = builder.mIcon;
            mColor = builder.mColor;
            mTitle = builder.mTitle;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setBadgeTitle(String badgeTitle) {
            mBadgeTitle = badgeTitle;
        }

        public void showBadge() {
            mBadgeShown = true;
        }

        public void hideBadge() {
            mBadgeShown = false;
        }

        public static class Builder {
            private final Drawable mIcon;
            private final int mColor;
            private String mTitle = "";

            public Builder(Drawable icon, int color) {
                mIcon = icon;
                mColor = color;
            }

            public Builder title(String title) {
                mTitle = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Model> mModels = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private int mIndex;
    private int mActiveColor = Color.WHITE;
    private int mInactiveColor = Color.LTGRAY;
    private int mBadgeBgColor = Color.RED;

    public NavigationTabBar(Context context) {
        super(context);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Model> getModels() {
        return mModels;
    }

    public void setModels(List<Model> models) {
        mModels = models;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int index) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // There is no check that the pager has an adapter; the library throws an
        // IllegalStateException when it has none.
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mIndex = index;
        mViewPager.setCurrentItem(index, false);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * The flag is ignored and nothing happens; in the library, enabling it makes the bar hide and
     * show with scrolling inside a CoordinatorLayout.
     */
    public void setBehaviorEnabled(boolean enabled) {
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
        invalidate();
    }

    public void setBadgeBgColor(int color) {
        mBadgeBgColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !mModels.isEmpty() && getWidth() > 0) {
            int index = Math.min(mModels.size() - 1, (int) (event.getX() * mModels.size() / getWidth()));
            if (mViewPager != null) {
                mViewPager.setCurrentItem(index, true);
            } else {
                onPageSelected(index);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mIndex = position;
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mModels.isEmpty()) {
            return;
        }
        float tabWidth = (float) getWidth() / mModels.size();
        float height = getHeight();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(height / 5f);
        for (int i = 0; i < mModels.size(); i++) {
            Model model = mModels.get(i);
            float left = i * tabWidth;
            int color = i == mIndex ? mActiveColor : mInactiveColor;
            if (model.mIcon != null) {
                int size = (int) (height / 2.5f);
                int iconLeft = (int) (left + (tabWidth - size) / 2);
                Drawable icon = model.mIcon.mutate();
                icon.setBounds(iconLeft, (int) (height / 10), iconLeft + size, (int) (height / 10) + size);
                icon.setTint(color);
                icon.draw(canvas);
            }
            mPaint.setColor(color);
            canvas.drawText(model.mTitle, left + tabWidth / 2, height * 0.85f, mPaint);
            // Badges appear and vanish at once, with no animation, and only when their title is
            // non-empty; the library animates showing and hiding them.
            if (model.mBadgeShown && model.mBadgeTitle != null && !model.mBadgeTitle.isEmpty()) {
                float cx = left + tabWidth * 0.7f;
                float cy = height / 5f;
                mPaint.setColor(mBadgeBgColor);
                canvas.drawCircle(cx, cy, height / 7f, mPaint);
                mPaint.setColor(Color.WHITE);
                canvas.drawText(model.mBadgeTitle, cx, cy + height / 14f, mPaint);
            }
        }
    }
}
