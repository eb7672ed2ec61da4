/*
 * Wraps a platform DatePickerDialog in a support DialogFragment whose initial date and bounds are
 * set through setters before the dialog is built. onCreateDialog reads those fields to build and
 * bound the picker. A picked date goes first to a plain OnDateSetListener and then to an
 * IDateSetDialogListener that also receives this fragment. Both listeners are looked up among the
 * parents on attach.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import co.dorsania.patientio.util.ListenerUtils;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog.OnDateSetListener mListener;
    private IDateSetDialogListener mIDateSetDialogListener;

    private DatePickerDialog mDialog;


    /**
     * The default start date is 1 January 1980. The month is zero-based, as DatePickerDialog
     * expects.
     */
    private int mYear = 1980;
    private int mMonthOfYear = 0;
    private int mDayOfMonth = 1;

    /**
     * Zero stands for "no bound", so a bound of exactly epoch millisecond 0 cannot be set.
     */
    private long mMaxDate = 0;
    private long mMinDate = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The lookup runs only while the field is still null, so a listener found earlier is kept
        // on a later attach.
        if (mListener == null) {
            mListener = ListenerUtils.findParentListener(DatePickerDialog.OnDateSetListener.class, this, false);
        }

        if (mIDateSetDialogListener == null) {
            mIDateSetDialogListener = ListenerUtils.findParentListener(IDateSetDialogListener.class, this, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no activity, nothing is built and the previous mDialog is returned, which is null
        // on a first call.
        if (getActivity() != null) {
            mDialog = new DatePickerDialog(getActivity(), this, mYear, mMonthOfYear, mDayOfMonth);

            // Bounds are applied only here, so setMinDate or setMaxDate called after the dialog
            // exists does not change it.
            if (mDialog.getDatePicker() != null) {
                if (mMaxDate != 0) {
                    mDialog.getDatePicker().setMaxDate(mMaxDate);
                }

                if (mMinDate != 0) {
                    mDialog.getDatePicker().setMinDate(mMinDate);
                }
            }
        }
        return mDialog;
    }

    public DatePickerDialog getDatePickerDialog() {
        return mDialog;
    }

    /**
     * Only the next dialog built by onCreateDialog uses these values. The month is zero-based.
     */
    public void updateDate(int year, int month, int day) {
        mYear = year;
        mMonthOfYear = month;
        mDayOfMonth = day;
    }

    public long getMaxDate() {
        return mMaxDate;
    }

    public void setMaxDate(long mMaxDate) {
        this.mMaxDate = mMaxDate;
    }

    public long getMinDate() {
        return mMinDate;
    }

    public void setMinDate(long mMinDate) {
        this.mMinDate = mMinDate;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (mListener != null) {
            mListener.onDateSet(datePicker, year, month, dayOfMonth);
        }

        if (mIDateSetDialogListener != null) {
            mIDateSetDialogListener.onDateSet(this, datePicker, year, month, dayOfMonth);
        }
    }

    /**
     * Passes the fragment along so a receiver that shows several pickers can tell which one
     * reported the date.
     */
    public interface IDateSetDialogListener {
        void onDateSet(DatePickerDialogFragment fragment, DatePicker datePicker, int year, int month, int day);
    }
}
