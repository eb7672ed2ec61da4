/*
 * Shows a confirm/cancel alert whose title, message, button text and an opaque data bundle are all
 * carried in the fragment arguments, so they are kept when the fragment is recreated. At attach
 * time it resolves an IConfirmListener. Each button passes this fragment and the data bundle back
 * to that listener. Missing arguments fall back to defaults: no title, S_Confirm as the message
 * and S_OK on the button.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.interfaces.IConfirmListener;
import co.dorsania.patientio.util.ListenerUtils;

public class ConfirmationDialogFragment extends DialogFragment{

	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_CONFIRM_BUTTON_TEXT = "ARG_CONFIRM_BUTTON_TEXT";
    private static final String ARG_DATA = "ARG_DATA";

    private IConfirmListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The button handlers call this listener without a null check, so findParentListener must
        // find one.
        mListener = ListenerUtils.findParentListener(IConfirmListener.class, this, true);
    }

	public static ConfirmationDialogFragment newInstance(String message, String confirmButtonText, Bundle data) {
		return newInstance(null, message, confirmButtonText, data);
	}

	/**
	 * Empty strings and a null bundle are left out of the arguments, so the getters' defaults
	 * apply instead.
	 */
	public static ConfirmationDialogFragment newInstance(String title, String message, String confirmButtonText, Bundle data) {
		ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(title)) {
			args.putString(ARG_TITLE, title);
		}
		if (!TextUtils.isEmpty(message)) {
			args.putString(ARG_MESSAGE, message);
		}
		if (!TextUtils.isEmpty(confirmButtonText)) {
			args.putString(ARG_CONFIRM_BUTTON_TEXT, confirmButtonText);
		}
        if (data != null) {
            args.putBundle(ARG_DATA, data);
        }
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Stays null when no activity is attached.
		Dialog dialog = null;
        if (getActivity() != null) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (!TextUtils.isEmpty(getArgTitle()))
                builder.setTitle(getArgTitle());
            // Both buttons hand back the bundle given to newInstance, or null if none was given.
            builder.setMessage(getArgMessage())
                .setPositiveButton(getArgConfirmButtonText(), (dialogInterface, which) -> mListener.onConfirm(ConfirmationDialogFragment.this, getArgData()))
                .setNegativeButton(R.string.S_Cancel, (dialogInterface, which) -> mListener.onCancel(ConfirmationDialogFragment.this, getArgData()));
            // Create the AlertDialog object and return it
            dialog = builder.create();
        }
		return dialog;
	}
	
	/**
	 * An absent or empty title yields null, and onCreateDialog then sets no title.
	 */
	private String getArgTitle() {
        if (getArguments() != null) {
            String string = getArguments().getString(ARG_TITLE, "");
            if (!TextUtils.isEmpty(string)) {
                return string;
            }
        }
		return null;
	}
	
	private String getArgMessage() {
        return (getArguments() != null) ? getArguments().getString(ARG_MESSAGE, getString(R.string.S_Confirm)) : null;
    }
	
	private String getArgConfirmButtonText() {
        return (getArguments() != null) ? getArguments().getString(ARG_CONFIRM_BUTTON_TEXT, getString(R.string.S_OK)) : null;
    }

    private Bundle getArgData() {
        if (getArguments() != null && getArguments().containsKey(ARG_DATA)) {
            return getArguments().getBundle(ARG_DATA);
        }
        return null;
    }
}
