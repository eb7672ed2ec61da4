/*
 * Lets the user pick a start and a stop date-time for a task through chained date and time picker
 * dialogs, and shows each value, a done or not-done icon for each end, and the duration between
 * them. Tapping a row clears that end, seeds mActive and opens a date picker; onDateSet merges the
 * picked date into mActive and opens a time picker with a matching tag; onTimeSet merges the time
 * and commits it to mStart or mStop. The dialog tags are how the callbacks tell which end is being
 * edited. The three LocalDateTime fields are the whole state, kept across recreation as strings,
 * and the serialized start and stop pair is the fragment's data.
 */
package co.dorsania.patientio.fragment.task;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.DatePickerDialogFragment;
import co.dorsania.patientio.fragment.TimePickerDialogFragment;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.utils.TaskUtils;

import com.squareup.picasso.Picasso;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

public class TaskEditDataTimeRangeFragment extends TaskEditDataFragment
        implements DatePickerDialogFragment.IDateSetDialogListener, TimePickerDialogFragment.ITimeSetDialogListener {

    /**
     * The callbacks read these tags back to decide which end is being edited; only the stop tags
     * mean stop, and any other tag is treated as start.
     */
    private static final String FTAG_START_DATE_PICKER = "FTAG_START_DATE_PICKER";
    private static final String FTAG_STOP_DATE_PICKER  = "FTAG_STOP_DATE_PICKER";
    private static final String FTAG_START_TIME_PICKER = "FTAG_START_TIME_PICKER";
    private static final String FTAG_STOP_TIME_PICKER  = "FTAG_STOP_TIME_PICKER";

    /**
     * Each value is stored as the LocalDateTime's toString form and read back with
     * LocalDateTime.parse.
     */
    private static final String STATE_START  = "STATE_START";
    private static final String STATE_STOP   = "STATE_STOP";
    private static final String STATE_ACTIVE = "STATE_ACTIVE";

    private TextView       mStartTimeTv;
    private TextView       mStopTimeTv;
    private TextView       mDurationTv;
    private ViewGroup      mStartVg;
    private ViewGroup      mStopVg;
    private ImageView      mStartImage;
    private ImageView      mStopImage;
    private LocalDateTime  mStart;
    private LocalDateTime  mStop;
    /**
     * The date-time being built between the date picker and the time picker; both callbacks prefer
     * it over mStart and mStop as their base value.
     */
    private LocalDateTime  mActive;

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_task_details_time_range, container, true);
        mStartTimeTv = (TextView) v.findViewById(R.id.start_time_tv);
        mStopTimeTv = (TextView) v.findViewById(R.id.stop_time_tv);
        mDurationTv = (TextView) v.findViewById(R.id.duration_tv);
        mStartVg = (ViewGroup) v.findViewById(R.id.start_container);
        mStopVg = (ViewGroup) v.findViewById(R.id.stop_container);
        mStartImage = (ImageView) v.findViewById(R.id.start_image);
        mStopImage = (ImageView) v.findViewById(R.id.stop_image);

        setUpTaskTitleSubtitle(v, task);

        // On first creation the values come from the task's stored data; after recreation only
        // keys that were saved, meaning non-null fields, are restored, so a missing end stays
        // null.
        if(savedInstance == null) {
            intakeTaskData(task);
        } else {
            // restore state if we have it
            if (savedInstance.containsKey(STATE_START)) {
                mStart = LocalDateTime.parse(savedInstance.getString(STATE_START));
            }
            if (savedInstance.containsKey(STATE_STOP)) {
                mStop = LocalDateTime.parse(savedInstance.getString(STATE_STOP));
            }
            if (savedInstance.containsKey(STATE_ACTIVE)) {
                mActive = LocalDateTime.parse(savedInstance.getString(STATE_ACTIVE));
            }
        }

        // bind our time text views
        bindTimeTextViews();

        mStartVg.setOnClickListener(clickedView -> actionShowStartPicker());

        mStopVg.setOnClickListener(clickedView -> actionShowStopPicker());

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (mStart != null) {
            bundle.putString(STATE_START, mStart.toString());
        }

        if (mStop != null) {
            bundle.putString(STATE_STOP, mStop.toString());
        }

        if (mActive != null) {
            bundle.putString(STATE_ACTIVE, mActive.toString());
        }
    }

    @Override
    public boolean hasValidData() {
        return !TextUtils.isEmpty(getData());
    }

    @Override
    public String getData() {
        // When TaskUtils yields no value the data is null, and hasValidData then reports false.
        return TaskUtils.serializeTaskTimeRangeData(mStart, mStop).orNull();
    }

    @Override
    public Task.State getTaskState() {
        // Both ends set gives COMPLETE, neither gives INCOMPLETE, and exactly one gives
        // IN_PROGRESS.
        return (mStart != null && mStop != null) ? Task.State.COMPLETE :
                (mStart == null && mStop == null) ? Task.State.INCOMPLETE : Task.State.IN_PROGRESS;
    }

    // region Actions
    private void actionShowStartPicker() {

        FragmentManager fm = getChildFragmentManager();
        if(fm != null) {

            // Editing starts from the existing start, or now if there is none; the start stays
            // cleared until onTimeSet assigns it again.
            mActive = (mStart == null) ? LocalDateTime.now() : mStart;
            mStart = null;

            // update our display as soon as we clear out the data
            bindTimeTextViews();

            // show the start date picker
            DatePickerDialogFragment dpdf = new DatePickerDialogFragment();
            // Joda months are 1-based while this picker takes 0-based months, so March (3) is
            // passed as 2; onDateSet adds the 1 back.
            dpdf.updateDate(mActive.getYear(), mActive.getMonthOfYear() - 1, mActive.getDayOfMonth());
            dpdf.show(fm, FTAG_START_DATE_PICKER);

        }

    }

    private void actionShowStopPicker() {

        FragmentManager fm = getChildFragmentManager();
        if(fm != null) {

            mActive = (mStop == null) ? LocalDateTime.now() : mStop;
            mStop = null;

            // update our display as soon as we clear out the data
            bindTimeTextViews();

            // show the stop date picker
            DatePickerDialogFragment dpdf = new DatePickerDialogFragment();
            dpdf.updateDate(mActive.getYear(), mActive.getMonthOfYear() - 1, mActive.getDayOfMonth());
            if (mStart != null) {
                // The lower bound is midnight of the start's day, so a stop on the same day can
                // still be picked; ordering within that day is checked in onTimeSet.
                dpdf.setMinDate(mStart.toLocalDate().toDateTimeAtStartOfDay().getMillis());
            }
            dpdf.show(fm, FTAG_STOP_DATE_PICKER);

        }

    }
    // endregion

    // region Util
    private void intakeTaskData(Task task) {
        // Index 0 of the stored range is the start and index 1 the stop; either can come back
        // absent and then stays null.
        if(!TextUtils.isEmpty(task.getData())) {
            mStart = TaskUtils.getTaskTimeRangeDateAtIndex(task, 0).orNull();
            mStop = TaskUtils.getTaskTimeRangeDateAtIndex(task, 1).orNull();
        }
    }

    private void bindTimeTextViews() {
        // Each end shows its short date-time and a true icon when set, or the blank label and a
        // false icon when null.
        if(mStartTimeTv != null) {
            if (mStart != null) {
                mStartTimeTv.setText(DateTimeFormat.shortDateTime().print(mStart));
                Picasso.with(getActivity()).load(R.drawable.task_true).into(mStartImage);
            } else {
                mStartTimeTv.setText(R.string.S_Time_Blank);
                Picasso.with(getActivity()).load(R.drawable.task_false).into(mStartImage);
            }
        }
        if(mStopTimeTv != null) {
            if (mStop != null) {
                mStopTimeTv.setText(DateTimeFormat.shortDateTime().print(mStop));
                Picasso.with(getActivity()).load(R.drawable.task_true).into(mStopImage);
            } else {
                mStopTimeTv.setText(R.string.S_Time_Blank);
                Picasso.with(getActivity()).load(R.drawable.task_false).into(mStopImage);
            }
        }

        // set up the duration if possible
        if (mStart != null && mStop != null) {
            PeriodFormatter pf = PeriodFormat.getDefault();
            Period p = new Period(mStart, mStop);
            mDurationTv.setText(p.toString(pf));
            mDurationTv.setVisibility(View.VISIBLE);
        } else {
            mDurationTv.setVisibility(View.GONE);
        }

    }
    // endregion

    // region Callbacks
    @Override
    public void onTimeSet(TimePickerDialogFragment tpdf, TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        // Only the stop-time tag selects the stop; every other tag counts as the start.
        boolean isStartTime = tpdf.getTag().equals(FTAG_STOP_TIME_PICKER) ? false : true;

        // The base date normally comes from mActive as set by onDateSet, falling back to the
        // stored end and then to now.
        LocalDateTime current = mActive != null ? mActive :
                                isStartTime ? mStart : mStop;
        boolean setToNow = false;
        if(current == null) {
            setToNow = true;
            current = LocalDateTime.now();
        }
        // Keeps the base date and replaces hour and minute; seconds are the current second only
        // when no base existed, otherwise 1.
        current = new LocalDateTime(current.year().get(),
                current.monthOfYear().get(),
                current.dayOfMonth().get(),
                hourOfDay, minuteOfHour, setToNow ? LocalDateTime.now().secondOfMinute().get() : 1);
        // A new start later than the stop clears the stop. A stop is accepted only if strictly
        // after the start; otherwise a toast is shown and mStop stays null, as opening the picker
        // cleared it. For example, start 10:00 and stop 09:30 on the same day shows the error.
        if (isStartTime) {
            mStart = current;
            if (mStop != null && mStart.isAfter(mStop)) {
                mStop = null;
            }
        } else if (mStart != null && mStart.isBefore(current)) {
            mStop = current;
        } else {
            Toast.makeText(getActivity(), R.string.S_Task_Time_Range_Stop_Time_Error, Toast.LENGTH_LONG).show();
        }

        bindTimeTextViews();
        notifyDataChanged();
    }

    @Override
    public void onDateSet(DatePickerDialogFragment dpdf, DatePicker datePicker, int year, int month, int day) {
        boolean isStartTime = dpdf.getTag().equals(FTAG_STOP_DATE_PICKER) ? false : true;

        LocalDateTime current = mActive != null ? mActive :
                                isStartTime ? mStart : mStop;
        if(current == null) {
            current = LocalDateTime.now();
        }
        // The picker's month is 0-based, hence the +1; hour and minute come from the base value
        // and seconds from now.
        current = new LocalDateTime(year, month + 1, day,
                                    current.getHourOfDay(), current.getMinuteOfHour(), LocalDateTime.now().getSecondOfMinute());
        // Kept in mActive so that onTimeSet applies the chosen time to this date.
        mActive = current;

        FragmentManager fm = getChildFragmentManager();
        if(fm != null) {
            TimePickerDialogFragment tpdf = new TimePickerDialogFragment();
            tpdf.updateTime(mActive.getHourOfDay(), mActive.getMinuteOfHour());
            // The tag carries which end is being edited on to onTimeSet.
            tpdf.show(fm, isStartTime ? FTAG_START_TIME_PICKER : FTAG_STOP_TIME_PICKER);
        }

        bindTimeTextViews();
        notifyDataChanged();
    }
    // endregion

}
