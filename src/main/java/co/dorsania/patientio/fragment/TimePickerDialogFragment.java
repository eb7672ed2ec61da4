/*
 * Wraps a TimePickerDialog in a DialogFragment and forwards the chosen time to up to two parent
 * listeners. The dialog opens at 8:00 unless updateTime ran before it was created, and its 12- or
 * 24-hour mode follows the device setting.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import co.dorsania.patientio.util.ListenerUtils;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimePickerDialog mDialog;
    private ITimeSetDialogListener mITimeSetDialogListener;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;

    /**
     * Initial time for a new dialog: 08:00.
     */
    private int mHourOfDay = 8;
    private int mMinuteOfHour = 0;

    public interface ITimeSetDialogListener {
        public void onTimeSet(TimePickerDialogFragment dialog, TimePicker timePicker, int hour, int minute);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looks up only listeners that are still null, so a re-attach keeps those already found.
        if(mTimeSetListener == null) {
            mTimeSetListener = ListenerUtils.findParentListener(TimePickerDialog.OnTimeSetListener.class,
                    this, false);
        }
        if(mITimeSetDialogListener == null) {
            mITimeSetDialogListener = ListenerUtils.findParentListener(ITimeSetDialogListener.class, this, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no activity, mDialog keeps its previous value, which is null before the first
        // creation.
        if(getActivity() != null) {
            mDialog = new TimePickerDialog(getActivity(), this, mHourOfDay, mMinuteOfHour,
                    DateFormat.is24HourFormat(getActivity()));
        }
        return mDialog;
    }

    /**
     * Takes effect only for a dialog created after the call; an already built dialog keeps its
     * time.
     */
    public void updateTime(int hour, int minute) {
        mHourOfDay = hour;
        mMinuteOfHour = minute;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Either listener, both or neither may receive the time; the plain listener is called
        // first.
        if(mTimeSetListener != null) {
            mTimeSetListener.onTimeSet(timePicker, hourOfDay, minute);
        }
        if(mITimeSetDialogListener != null) {
            mITimeSetDialogListener.onTimeSet(this, timePicker, hourOfDay, minute);
        }
    }
}
