/*
 * Shows a one-line date bar with left and right arrow buttons and a title, and lets the user step
 * one day at a time or tap the title to jump to today. Arrow clicks ask the attached
 * IDaySwitcherListener whether the step is allowed, then pass the new date to setSelectedDate,
 * which notifies the listener and redraws. Nothing is shown or laid out until a listener is set,
 * because refreshLayout needs it to decide which arrows to show.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.interfaces.IDaySwitcherListener;
import co.dorsania.patientio.interfaces.IDaySwitcherProvider;

import java.util.Locale;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DaySwitcherBarView extends RelativeLayout implements IDaySwitcherProvider {

    private ViewGroup mRightArrowContainer, mLeftArrowContainer;
    private ImageView mRightArrow;
    private ImageView mLeftArrow;
    private TextView mTitleView;
    private View mNoLeftArrowSpacer;
    /**
     * Starts as today; every constructor sets it before init so refreshLayout never sees it null.
     */
    private LocalDate currentDate;

    private IDaySwitcherListener mDaySwitcherListener;

    public DaySwitcherBarView(Context context) {
        super(context);
        currentDate = new LocalDate();
        init(context, null);
    }

    public DaySwitcherBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentDate = new LocalDate();
        init(context, attrs);
    }

    public DaySwitcherBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentDate = new LocalDate();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates into this view (attach = true), so the returned view is this layout and the
        // lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_day_switcher_bar_view, this, true);
        this.mRightArrowContainer = (ViewGroup) view.findViewById(R.id.day_switcher_right_arrow_container);
        this.mLeftArrowContainer = (ViewGroup) view.findViewById(R.id.day_switcher_left_arrow_container);
        this.mRightArrow = (ImageView) view.findViewById(R.id.day_switcher_right_arrow);
        this.mLeftArrow = (ImageView) view.findViewById(R.id.day_switcher_left_arrow);
        this.mTitleView = (TextView) view.findViewById(R.id.day_switcher_title);
        this.mNoLeftArrowSpacer = view.findViewById(R.id.no_left_arrow_spacer);

        // These handlers call the listener without a null check, so a listener must be attached
        // before the arrows can be tapped.
        this.mRightArrowContainer.setOnClickListener(v -> selectNextDay());
        this.mLeftArrowContainer.setOnClickListener(v -> selectPreviousDay());
        this.mTitleView.setOnClickListener(v -> selectToday());

        // touch listeners for arrows for background click effect
        if (this.getResources() != null) {
            // The same dimming handler is shared by both arrow containers.
            for (ViewGroup container : new ViewGroup[]{mRightArrowContainer, mLeftArrowContainer}) {
                container.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.6f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setAlpha(1f);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        // getX/getY are relative to the view, so adding its left and top puts the
                        // touch in the parent's coordinates used by rect; a finger dragged outside
                        // the arrow restores full opacity.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listeners set
                    // above still fire.
                    return false;
                });
            }
        }
    }

    public void selectNextDay() {
        if (mDaySwitcherListener.canSelectNextDay(this)) {
            // Joda dates are immutable, so this builds a new date one day later and crosses month
            // and year ends by itself.
            setSelectedDate(currentDate.withFieldAdded(DurationFieldType.days(), 1));
        }
    }

    public void selectPreviousDay() {
        if (mDaySwitcherListener.canSelectPreviousDay(this)) {
            setSelectedDate(currentDate.withFieldAdded(DurationFieldType.days(), -1));
        }
    }

    public void selectToday() {
        setSelectedDate(new LocalDate());
    }

    private void refreshLayout() {
        if (mDaySwitcherListener != null && currentDate != null && getContext() != null) {
            // A blocked left arrow is GONE and takes no space, while a blocked right arrow below
            // is only INVISIBLE and keeps its room.
            mLeftArrow.setVisibility(mDaySwitcherListener.canSelectPreviousDay(this) ? VISIBLE : GONE);
            mLeftArrowContainer.setVisibility(mLeftArrow.getVisibility());
            mRightArrow.setVisibility(mDaySwitcherListener.canSelectNextDay(this) ? VISIBLE : INVISIBLE);
            // The spacer is shown exactly when the left arrow is gone, taking up the room the
            // arrow would have used.
            mNoLeftArrowSpacer.setVisibility(mLeftArrow.getVisibility() == VISIBLE ? GONE : VISIBLE);
            LocalDate today = new LocalDate();
            // Compares year, month and day one by one; only an exact match with today shows the
            // bold "today" label.
            if (today.getYear() == currentDate.getYear() && today.getMonthOfYear() == currentDate.getMonthOfYear() && today.getDayOfMonth() == currentDate.getDayOfMonth()) {
                mTitleView.setText(getContext().getString(R.string.S_Today));
                mTitleView.setTypeface(null, Typeface.BOLD);
            } else {
                // "M-" asks for the medium date style with no time part, in the device's default
                // locale.
                DateTimeFormatter fmt = DateTimeFormat.forStyle("M-").withLocale(Locale.getDefault());
                mTitleView.setText(fmt.print(currentDate));
                mTitleView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    public LocalDate getSelectedDate() {
        return currentDate;
    }

    public void setSelectedDate(LocalDate currentDate) {
        // Setting the same date again does nothing, so the listener is not told twice; the
        // argument must not be null since equals is called on it.
        if (!currentDate.equals(this.currentDate)) {
            this.currentDate = currentDate;
            if (mDaySwitcherListener != null) {
                // The listener hears of the change before the arrows and title are redrawn.
                mDaySwitcherListener.didSelectDay(this, currentDate);
            }
            refreshLayout();
        }
    }

    public IDaySwitcherListener getDaySwitcherListener() {
        return mDaySwitcherListener;
    }

    public void setDaySwitcherListener(IDaySwitcherListener daySwitcherListener) {
        this.mDaySwitcherListener = daySwitcherListener;
        // Redraws at once so the arrows and title match the new listener's answers.
        refreshLayout();
    }
}
