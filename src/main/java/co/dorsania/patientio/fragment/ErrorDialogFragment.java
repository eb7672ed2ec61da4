/*
 * Builds an AlertDialog from a message kept in the fragment's arguments, so the text is still
 * there when the system recreates the fragment; the OK button only dismisses the dialog.
 */
package co.dorsania.patientio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.dorsania.patientio.R;

/**
 * Shows an error message with an OK button that closes it.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments and a null message both fall back to the generic error string.
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        return new AlertDialog.Builder(getActivity())
                .setMessage(message != null ? message : getString(R.string.S_Error_Bang))
                .setPositiveButton(R.string.S_OK, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();
    }
}
