/*
 * Task editor for a date task. It shows a calendar and holds the picked day as a Joda LocalDate.
 * The first date comes from saved state or from task data, both as yyyy-MM-dd text, and is shown
 * as selected on the calendar. Picking the selected day again clears it, while any other day
 * replaces it, and both cases call notifyDataChanged. getData prints the date in the same format,
 * or returns null when no day is chosen.
 */
package co.dorsania.patientio.fragment.task;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Task;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TaskEditDataDateFragment extends TaskEditDataFragment implements OnDateSelectedListener {

    private static final String STATE_DATE = "STATE_DATE";

    private MaterialCalendarView mCalendarView;
    private LocalDate mDate;

    private DateTimeFormatter mDateTimeFormatter;

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_task_details_date, container, true);
        mCalendarView = ButterKnife.findById(view, R.id.date_calendar);

        // The same formatter parses the saved or task text and prints getData, so the value passes
        // through saved state unchanged.
        mDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
                .withLocale(Locale.getDefault());

        // Saved state wins only when it holds a date; onSaveInstanceState skips the key when no
        // day is picked, and then the task data is used.
        if (savedInstance != null && savedInstance.getString(STATE_DATE) != null) {
            mDate = mDateTimeFormatter.parseLocalDate(savedInstance.getString(STATE_DATE));
        } else if (task.getData() != null) {
            mDate = mDateTimeFormatter.parseLocalDate(task.getData());
        }

        if (mDate != null) {
            // The calendar takes a java.util.Date, so the day is converted at the start of that
            // day in the default time zone.
            mCalendarView.setDateSelected(mDate.toDateTimeAtStartOfDay().toDate(), true);
        }

        mCalendarView.setOnDateChangedListener(this);

        setUpTaskTitleSubtitle(view, task);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String data = getData();
        if (!TextUtils.isEmpty(data)) {
            outState.putString(STATE_DATE, data);
        }
    }

    @Override
    public boolean hasValidData() {
        return mDate != null;
    }

    @Override
    public String getData() {
        return mDate != null ? mDateTimeFormatter.print(mDate) : null;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // joda-time dates are immutable
        LocalDate newDate = new LocalDate(date.getYear(), date.getMonth() + 1, date.getDay());

        // Picking the day that is already selected clears it, from both the field and the
        // calendar.
        if (mDate != null && mDate.equals(newDate)) {
            mDate = null;
            mCalendarView.clearSelection();
        } else {
            mDate = newDate;
        }

        notifyDataChanged();
    }
}
