/*
 * Shows a screen for creating or editing the date and time of one appointment, with save and
 * delete buttons that pass the result to a Listener. The appointment given in the arguments stays
 * unchanged while a working copy is edited; for a new appointment the copy is set to 8:00 today.
 * The date and time picker callbacks rewrite the copy's date-time on every change. The copy is
 * written to the instance state, so a rebuilt view resumes the edit. When no task is given, the
 * header text comes from the patient's first organization, fetched through a subscription that
 * onDestroyView releases.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.DebouncedOnClickListener;
import co.dorsania.patientio.util.SubscriptionUtils;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class AppointmentInfoFragment extends Fragment implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    /**
     * Bundle key under which the working appointment is saved and later restored.
     */
    private static final String STATE_TAG_APPOINTMENT = "STATE_TAG_APPOINTMENT";

    @Bind(co.dorsania.patientio.R.id.task_title_tv) TextView mTitleTv;
    @Bind(co.dorsania.patientio.R.id.task_subtitle_tv) TextView mSubTitleTv;
    @Bind(co.dorsania.patientio.R.id.date_picker) DatePicker mDatePicker;
    @Bind(co.dorsania.patientio.R.id.time_picker) TimePicker mTimePicker;
    @Bind(co.dorsania.patientio.R.id.button_bar) ViewGroup mButtonBar;
    @Bind(co.dorsania.patientio.R.id.btn2) BrandingButton mDeleteButton;
    @Bind(co.dorsania.patientio.R.id.btn1) BrandingButton mSaveButton;
    private String mPatientId;
    private Task mTask;
    /**
     * Appointment passed in through the arguments; null means a new appointment is being created,
     * which also hides the delete button.
     */
    private Appointment mOriginalAppointment;
    /**
     * Working copy that the pickers change and the save button hands to the listener.
     */
    private Appointment mEditingAppointment;
    private Listener mListener;
    private Subscription mOrgSub;

    public interface Listener {
        void saveAppointment(Appointment appointment);
        void deleteAppointment(Appointment appointment);
    }

    /**
     * Puts the patient id, task and appointment into the arguments bundle so they survive fragment
     * recreation; onCreateView reads each one back as possibly absent.
     */
    public static AppointmentInfoFragment newInstance(String patientId, Task task, Appointment appointment) {
        Bundle args = new Bundle();
        ArgUtils.addPatientId(args, patientId);
        ArgUtils.addTask(args, task);
        ArgUtils.addAppointment(args, appointment);
        AppointmentInfoFragment fragment = new AppointmentInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(co.dorsania.patientio.R.layout.fragment_appointment_info, group, false);
        ButterKnife.bind(this, view);

        // The arguments are read after binding, and absent values become null; each later branch
        // checks for that.
        mPatientId = ArgUtils.getPatientId(getArguments()).orNull();
        mTask = ArgUtils.getTask(getArguments()).orNull();
        mOriginalAppointment = ArgUtils.getAppointment(getArguments()).orNull();

        // The pickers start at 8:00 today, which is also the starting time of a brand new
        // appointment.
        LocalDateTime todayAt8 = LocalDateTime.now().withTime(8,0,0,0);
        mDatePicker.init(todayAt8.getYear(), todayAt8.getMonthOfYear(), todayAt8.getDayOfMonth(), this);
        mTimePicker.setCurrentHour(8);
        mTimePicker.setCurrentMinute(0);
        mTimePicker.setOnTimeChangedListener(this);

        // Saved state takes priority over the arguments, so a rotation keeps unsaved picker
        // changes. Otherwise the original is copied, so edits do not touch it before save.
        if (savedInstanceState != null) {
            mEditingAppointment = savedInstanceState.getParcelable(STATE_TAG_APPOINTMENT);
        } else if (mOriginalAppointment != null) {
            mEditingAppointment = new Appointment(mOriginalAppointment);
        } else {
            mEditingAppointment = new Appointment();
            mEditingAppointment.setDateTime(todayAt8);
        }

        // Initialize the date and time
        mDatePicker.updateDate(mEditingAppointment.getDateTime().getYear(),
                mEditingAppointment.getDateTime().getMonthOfYear() - 1,
                mEditingAppointment.getDateTime().getDayOfMonth());
        // The picker's listener rewrites the editing time on each change, so the minute is read first.
        int minute = mEditingAppointment.getDateTime().getMinuteOfHour();
        mTimePicker.setCurrentHour(mEditingAppointment.getDateTime().getHourOfDay());
        mTimePicker.setCurrentMinute(minute);

        if (mOriginalAppointment == null) {
            mDeleteButton.setVisibility(View.GONE);
        }

        mSaveButton.setText(getString(co.dorsania.patientio.R.string.S_Save));
        mSaveButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                mListener.saveAppointment(mEditingAppointment);
            }
        });

        mDeleteButton.setText(getString(co.dorsania.patientio.R.string.S_Delete));
        mDeleteButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                mListener.deleteAppointment(mOriginalAppointment);
            }
        });

        mButtonBar.setVisibility(View.VISIBLE);

        // With a task, its name and its note or description fill the header, and an empty note
        // hides the subtitle. Without a task, the header waits for the organization lookup.
        if (mTask != null) {
            mTitleTv.setText(mTask.getName());
            if (!TextUtils.isEmpty(mTask.getTaskNoteOrDescription())){
                mSubTitleTv.setText(mTask.getTaskNoteOrDescription());
            } else {
                mSubTitleTv.setVisibility(View.GONE);
            }
        } else {
            //Get the organization they belong to
            subscribeToPatientOrganization();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_TAG_APPOINTMENT, mEditingAppointment);
    }

    @Override
    public void onDestroyView() {
        // Releases the organization lookup so its callback cannot write into views that belonged
        // to the destroyed view.
        SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mOrgSub));
        mOrgSub = null;
        super.onDestroyView();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        LocalDateTime currentDateTime = mEditingAppointment.getDateTime();
        // Converts the picker's zero-based month back and keeps hour, minute and second. For
        // example, monthOfYear 11 with day 5 gives month 12, day 5, with the time unchanged.
        LocalDateTime newDateTime = new LocalDateTime(year, monthOfYear+1, dayOfMonth, currentDateTime.getHourOfDay(), currentDateTime.getMinuteOfHour(), currentDateTime.getSecondOfMinute());
        mEditingAppointment.setDateTime(newDateTime);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        LocalDateTime currentDateTime = mEditingAppointment.getDateTime();
        // Keeps the date and replaces the time, with seconds reset to 0, so picking 9:15 gives
        // exactly 09:15:00.
        LocalDateTime newDateTime = new LocalDateTime(currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth(), hourOfDay, minute, 0);
        mEditingAppointment.setDateTime(newDateTime);
    }

    private void subscribeToPatientOrganization() {
        // Any earlier lookup is released first, so two subscriptions never update the header at
        // once.
        SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mOrgSub));
        mOrgSub = Core.data().getUserOrganizations(mPatientId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Organization>>() {
                               @Override
                               public void call(List<Organization> organizations) {
                                   // A null or empty list leaves the header as laid out; otherwise
                                   // the reminder title and a hint naming the organization are
                                   // set.
                                   if (organizations != null && organizations.size() > 0) {
                                       mTitleTv.setText(getString(co.dorsania.patientio.R.string.S_Appointment_Reminder));
                                       //We just use the first element
                                       mSubTitleTv.setText(getString(co.dorsania.patientio.R.string.S_Appointment_Reminder_HINT, organizations.get(0).getName()));
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // Failures are only logged, and the header keeps its layout
                                   // text.
                                   Timber.e(ServerUtils.serviceErrorForThrowable(throwable), "Exception getting user orgs!");
                               }
                           }
                );
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }
}
