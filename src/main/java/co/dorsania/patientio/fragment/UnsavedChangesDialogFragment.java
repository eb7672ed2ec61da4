/*
 * Confirmation dialog asking whether to discard unsaved changes. Discard calls the listener given
 * through setListener; Cancel only dismisses the dialog.
 */
package co.dorsania.patientio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.dorsania.patientio.R;

public class UnsavedChangesDialogFragment extends DialogFragment {

    /**
     * Set by the caller rather than found from a parent, and not saved in instance state, so it is
     * null after recreation until set again.
     */
    private UnsavedChangesDialogListener mListener;

    public interface UnsavedChangesDialogListener {
        public void onChangesDiscarded();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // Returns null when there is no activity.
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.S_Unsaved_changes_CONFIRMATION)
                    .setPositiveButton(R.string.S_Discard_Changes_ACTION, (dialogInterface, i) -> {
                            // With no listener set, Discard only closes the dialog.
                            if(mListener != null) {
                                mListener.onChangesDiscarded();
                            }
                        }
                    )
                    .setNegativeButton(R.string.S_Cancel, (DialogInterface dialogInterface, int i) -> dialogInterface.dismiss());
            dialog = builder.create();
        }
        return dialog;
    }

    public UnsavedChangesDialogListener getListener() {
        return mListener;
    }

    /**
     * Set the listener to be called on when a user taps the "Discard Changes" button
     */
    public void setListener(UnsavedChangesDialogListener listener) {
        mListener = listener;
    }

}
