/*
 * Shows two swipeable week pages, last week and this week, each a DongleWeekView starting on a
 * Monday, inside a ViewPager. The selected date, schedule, listener and branding accent colour are
 * held here and pushed to both week views by refreshLayout whenever one of them changes. Day
 * stepping works as in a simple day switcher: the listener decides whether a step is allowed, then
 * setSelectedDate notifies it and refreshes the pages.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.dorsania.patientio.R;
import co.dorsania.patientio.interfaces.IDaySwitcherListener;
import co.dorsania.patientio.interfaces.IDaySwitcherProvider;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

public class DongleDaySwitcherBar extends RelativeLayout implements IDaySwitcherProvider {

    private LocalDate mSelectedDate;

    private Schedule mSchedule;
    private int mAccentColor = Color.WHITE;

    private IDaySwitcherListener mDaySwitcherListener;
    private ViewPager mViewPager;
    private DayPagerAdapter mDayPagerAdapter;

    /**
     * Page order is fixed at init: index 0 is last week, index 1 is this week; the adapter serves
     * these same two views.
     */
    private List<DongleWeekView> mDongleWeekViews = new ArrayList<>();

    public DongleDaySwitcherBar(Context context) {
        super(context);
        mSelectedDate = new LocalDate();
        init(context, null);
    }

    public DongleDaySwitcherBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedDate = new LocalDate();
        init(context, attrs);
    }

    public DongleDaySwitcherBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSelectedDate = new LocalDate();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dongle_bar_view, this, true);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        // withDayOfWeek keeps the same ISO week, so on a Sunday this moves back six days to that
        // week's Monday, and on a Monday it stays put.
        LocalDate thisWeekStartDate = LocalDate.now()
                .withDayOfWeek(DateTimeConstants.MONDAY);

        LocalDate lastWeekStartDate = thisWeekStartDate.minusWeeks(1);

        DongleWeekView lastWeekView = new DongleWeekView(context);
        lastWeekView.setStartDate(lastWeekStartDate);
        mDongleWeekViews.add(lastWeekView);

        DongleWeekView thisWeekView = new DongleWeekView(context);
        thisWeekView.setStartDate(thisWeekStartDate);
        mDongleWeekViews.add(thisWeekView);

        mDayPagerAdapter = new DayPagerAdapter();
        mViewPager.setAdapter(mDayPagerAdapter);
        // With only two pages, a limit of one keeps both week views attached whichever page is
        // showing.
        mViewPager.setOffscreenPageLimit(1);

        // Opens on this week rather than last week.
        mViewPager.setCurrentItem(1);
    }

    public void makeSelectedVisible() {
        // Any date before this week's Monday belongs to the first page; everything else, including
        // future dates, scrolls to this week.
        if (mSelectedDate.isBefore(LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY))) {
            mViewPager.setCurrentItem(0, true);
        } else {
            mViewPager.setCurrentItem(1, true);
        }
    }

    public void selectNextDay() {
        if (mDaySwitcherListener.canSelectNextDay(this)) {
            setSelectedDate(mSelectedDate.withFieldAdded(DurationFieldType.days(), 1));
        }
    }

    public void selectPreviousDay() {
        if (mDaySwitcherListener.canSelectPreviousDay(this)) {
            setSelectedDate(mSelectedDate.withFieldAdded(DurationFieldType.days(), -1));
        }
    }

    public void selectToday() {
        setSelectedDate(LocalDate.now());
    }

    private void refreshLayout() {
        if (mDaySwitcherListener != null && mSelectedDate != null && getContext() != null) {
            for (DongleWeekView dongleWeekView : mDongleWeekViews) {
                dongleWeekView.setSchedule(mSchedule);
                dongleWeekView.setSelectedDate(mSelectedDate);
                dongleWeekView.setDaySwitcherListener(mDaySwitcherListener);

                // The accent colour comes from the last branding kept in the app settings and is
                // read again for each week view; its SECONDARY colour is used.
                Branding branding = Core.settings().getLastSeenBranding().get();

                int color = branding.getColor("SECONDARY");
                dongleWeekView.setAccentColor(color);
            }
        }
    }

    public LocalDate getSelectedDate() {
        return mSelectedDate;
    }

    public void setSchedule(Schedule schedule) {
        mSchedule = schedule;
        refreshLayout();
    }

    public void setSelectedDate(LocalDate selectedDate) {
        // A repeat of the current date is ignored, so neither the listener nor the pages are
        // refreshed; a null argument would throw here.
        if (!selectedDate.equals(mSelectedDate)) {
            mSelectedDate = selectedDate;
            if (mDaySwitcherListener != null) {
                mDaySwitcherListener.didSelectDay(this, selectedDate);
            }
            refreshLayout();
        }
    }

    public IDaySwitcherListener getDaySwitcherListener() {
        return mDaySwitcherListener;
    }

    public void setDaySwitcherListener(IDaySwitcherListener daySwitcherListener) {
        this.mDaySwitcherListener = daySwitcherListener;
        refreshLayout();
    }

    private class DayPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup vg, int position) {
            // The insert index is clamped to the current child count, so adding page 1 while only
            // one child exists appends it at the end.
            vg.addView(mDongleWeekViews.get(position), vg.getChildCount() > position ? position:vg.getChildCount());
            return mDongleWeekViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the pager's child is removed; the view stays in mDongleWeekViews, so
            // instantiateItem can add the same instance back later.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mDongleWeekViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity is enough.
            return (view == object);
        }
    }
}
