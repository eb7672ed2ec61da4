/*
 * Shows one week as a row of seven day views bound to consecutive dates from a start date, with a
 * shadow along the bottom of the background view. The setters for schedule, start date, selected
 * date and a changed accent color each store the value and rebind all seven days, so they can be
 * called in any order. Each day's completion comes from the schedule, and days up to today are
 * clickable. Clicks are routed to the day-switcher listener, which is read at click time, so
 * setting it needs no rebind.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.dorsania.patientio.R;
import co.dorsania.patientio.interfaces.IDaySwitcherListener;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.util.ShadowDrawUtils;
import co.dorsania.patientio.util.TaskUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class DongleWeekView extends LinearLayout {

	/**
	 * First of the seven days shown. While null, every day view is cleared and disabled.
	 */
	private LocalDate                    mStartDate;
	private LocalDate                    mSelectedDate;
	private View                         mBackgroundView;
	private DongleDayView                mDayViewOne;
	private DongleDayView                mDayViewTwo;
	private DongleDayView                mDayViewThree;
	private DongleDayView                mDayViewFour;
	private DongleDayView                mDayViewFive;
	private DongleDayView                mDayViewSix;
	private DongleDayView                mDayViewSeven;
	private Schedule                     mSchedule;
	private int                          mAccentColor;
	private IDaySwitcherListener         mDaySwitcherListener;
	/**
	 * Order matches the day offset: index i shows mStartDate plus i days.
	 */
	private List<DongleDayView>          mDongleDayViews;

	public DongleWeekView(Context context) {
		super(context);

		mAccentColor = -1;
		mDongleDayViews = new ArrayList<>();

		init(context, null);
	}

	public DongleWeekView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		mAccentColor = -1;
		mDongleDayViews = new ArrayList<>();

		init(context, attributeSet);
	}

	public DongleWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mAccentColor = -1;
		mDongleDayViews = new ArrayList<>();

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// A LinearLayout skips onDraw by default, and the shadow below is drawn there.
		setWillNotDraw(false);

		// With attachToRoot true, the returned view is this layout, so the lookups below search
		// its inflated children.
		View view = LayoutInflater.from(context).inflate(R.layout.widget_dongle_week, this, true);

		mBackgroundView = view.findViewById(R.id.background_view);

		mDayViewOne = (DongleDayView) view.findViewById(R.id.dongle_day_one);
		mDayViewTwo = (DongleDayView) view.findViewById(R.id.dongle_day_two);
		mDayViewThree = (DongleDayView) view.findViewById(R.id.dongle_day_three);
		mDayViewFour = (DongleDayView) view.findViewById(R.id.dongle_day_four);
		mDayViewFive = (DongleDayView) view.findViewById(R.id.dongle_day_five);
		mDayViewSix = (DongleDayView) view.findViewById(R.id.dongle_day_six);
		mDayViewSeven = (DongleDayView) view.findViewById(R.id.dongle_day_seven);

		mDongleDayViews.add(mDayViewOne);
		mDongleDayViews.add(mDayViewTwo);
		mDongleDayViews.add(mDayViewThree);
		mDongleDayViews.add(mDayViewFour);
		mDongleDayViews.add(mDayViewFive);
		mDongleDayViews.add(mDayViewSix);
		mDongleDayViews.add(mDayViewSeven);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The path is one horizontal line along the background view's bottom edge, spanning its
		// width.
		Path path = new Path();

		path.moveTo(0, mBackgroundView.getBottom());
		path.lineTo(mBackgroundView.getWidth(), mBackgroundView.getBottom());

		ShadowDrawUtils.getInstance(getContext()).drawShadow(canvas, path);

		super.onDraw(canvas);
	}

	private void bindView() {
		// Every field the day view shows is set in both branches, so a rebind leaves no value from
		// an earlier binding.
		for (int i = 0; i < mDongleDayViews.size(); i++) {
			DongleDayView dayView = mDongleDayViews.get(i);

			if (mStartDate != null) {
				final LocalDate date = mStartDate.plusDays(i);

				dayView.setDate(date);

				// Only the day equal to mSelectedDate is marked; a null or out-of-week selection
				// marks none.
				dayView.setDateSelected(date.equals(mSelectedDate));

				dayView.setPercentageComplete(getSchedulePercentageForDate(date));

				// Day names are used only while the week ends after today. With a start 3 days
				// ago, start plus one week is today plus 4, so names are on; with a start 7 days
				// ago it equals today, so names are off.
				if (mStartDate.plusWeeks(1).isBefore(LocalDate.now()) ||
						mStartDate.plusWeeks(1).equals(LocalDate.now())) {
					dayView.setUseDayNames(false);
				} else {
					dayView.setUseDayNames(true);
				}

				// Today and past days are enabled. Each listener captures its own final date, so a
				// click reports that day, not the loop's last one.
				if (!date.isAfter(LocalDate.now())) {
					dayView.setEnabled(true);
					dayView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mDaySwitcherListener != null) {
								mDaySwitcherListener.didSelectDay(null, date);
							}
						}
					});
				} else {
					dayView.setEnabled(false);
					dayView.setOnClickListener(null);
				}
			} else {
				dayView.setDate(null);
				dayView.setDateSelected(false);
				dayView.setPercentageComplete(0F);

				dayView.setEnabled(false);
				dayView.setOnClickListener(null);
			}

			// Applied in both branches, so the accent color is set even when no start date is
			// bound.
			dayView.setAccentColor(mAccentColor);
		}
	}

	/**
	 * Returns 0 when either the date or the schedule is missing, so days render empty before
	 * setSchedule is called.
	 */
	private float getSchedulePercentageForDate(LocalDate date) {
		if (date != null && mSchedule != null) {
			return TaskUiUtils.getCompletionPercentageForDay(mSchedule.getScheduleDay(date));
		} else {
			return 0F;
		}
	}

	public void setSchedule(Schedule schedule) {
		mSchedule = schedule;
		bindView();
	}

	public void setStartDate(LocalDate date) {
		mStartDate = date;
		bindView();
	}

	public void setSelectedDate(LocalDate date) {
		mSelectedDate = date;
		bindView();
	}

	public void setDaySwitcherListener(IDaySwitcherListener listener) {
		mDaySwitcherListener = listener;
	}

	public void setAccentColor(int color) {
		// Rebinds only on a real change. mAccentColor starts at -1, so an early call with -1 does
		// nothing.
		if (mAccentColor != color) {
			mAccentColor = color;
			bindView();
		}
	}
}
