/*
 * Shows an indeterminate progress dialog with a message and can let the user cancel it.
 * newInstance stores the message and the cancelable flag as arguments. onCreate reads them back,
 * and onCreateDialog builds the ProgressDialog from them. A cancel is passed on to an optional
 * OnCancelListener.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

public class ProgressBarDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_CANCELABLE = "ARG_CANCELABLE";
    private String mTitle;
    private boolean mCancelable;
    /**
     * Held only in this field, not in arguments or saved state, so after the fragment is recreated
     * it is null until setOnCancelListener is called again.
     */
    private OnCancelListener mOnCancelListener;

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public static ProgressBarDialogFragment newInstance(String title) {
        // The one-argument form always makes a dialog that cannot be cancelled.
        return newInstance(title, false);
    }

    public static ProgressBarDialogFragment newInstance(String title, boolean cancelable) {
        ProgressBarDialogFragment fragment = new ProgressBarDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString(ARG_TITLE);
            // If the cancelable argument is missing, the dialog is not cancelable.
            mCancelable = args.getBoolean(ARG_CANCELABLE, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        ProgressDialog dialog = null;
        if (activity != null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(mTitle);
            // A touch outside never dismisses the dialog, even when mCancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(mCancelable);
            dialog.setIndeterminate(true);
            // The key listener returns true only for KEYCODE_BACK, so no other key is consumed.
            if (!mCancelable) {
                // swallow the back key so the dialog can't be dismissed
                dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
        }

        return dialog;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled, not on a programmatic dismiss, and then notifies
        // the listener if one is set.
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
    }

    /**
     * Listener to listen for progress bar dialog cancel events
     */
    public interface OnCancelListener {
        void onCancel(ProgressBarDialogFragment fragment);
    }

}
