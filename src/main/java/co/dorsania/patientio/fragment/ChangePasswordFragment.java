/*
 * Collects the current, new and confirmation passwords, validates them, and sends a
 * change-password request for the patient id passed in the arguments. The request observable is
 * registered with Core.locker() under KEY_PASSWORD_CHANGE. That lets it outlive the fragment's
 * subscription: onPause only unsubscribes, and onResume reattaches through resume if the key is
 * still held. A progress dialog and the subscription are the shared state that the result handlers
 * clear. A successful response notifies the listener; failures show an error dialog. Typed text
 * survives recreation through onSaveInstanceState and onCreateView.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ValidationUtils;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ChangePasswordFragment extends FormFragment {
	private static final String FRAGMENT_TAG_DIALOG_CHANGING_PASSWORD = "FRAGMENT_TAG_DIALOG_CHANGING_PASSWORD";
	private static final String FRAGMENT_TAG_DIALOG_CHANGE_PASSWORD_ERROR = "FRAGMENT_TAG_DIALOG_CHANGE_PASSWORD_ERROR";

    private static final String STATE_TAG_CURRENT_PASSWORD = "STATE_TAG_CURRENT_PASSWORD";
    private static final String STATE_TAG_NEW_PASSWORD = "STATE_TAG_NEW_PASSWORD";
    private static final String STATE_TAG_VERIFY_PASSWORD = "STATE_TAG_VERIFY_PASSWORD";

    private static final String KEY_PASSWORD_CHANGE = "KEY_PASSWORD_CHANGE";

    /**
     * Read from the ARG_PATIENT_ID argument in onCreate. It stays null when there are no
     * arguments, and is passed unchanged to the change-password request.
     */
    private String mPatientId;
	/**
	 * Subscription to the pending request. It is replaced in subscribeToPasswordChangeObservable
	 * and released in onPause, while the request itself stays registered in Core.locker().
	 */
	private Subscription mChangePasswordSub;
	/**
	 * Non-null only while a request started or found by this instance is pending. Whichever result
	 * handler runs dismisses it and nulls it.
	 */
	private ProgressBarDialogFragment mChangingPasswordProgressBarDialogFragment;
	private ChangePasswordFragmentListener mChangePasswordListener;

    @Bind(R.id.current_password_edittext)MaterialEditText mCurrentPasswordEditText;
    @Bind(R.id.new_password_edittext)MaterialEditText mNewPasswordEditText;
    @Bind(R.id.confirm_password_edittext)MaterialEditText mConfirmPasswordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mPatientId = getArguments().getString("ARG_PATIENT_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// Inflate the layout for this fragment.
		View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        ButterKnife.bind(this, v);

        // Restores typed text after recreation from the keys written in onSaveInstanceState. A
        // missing key leaves the field empty.
        if (savedInstance != null) {
            // Restore data from savedInstanceState
            mCurrentPasswordEditText.setText(savedInstance.getString(STATE_TAG_CURRENT_PASSWORD, ""));
            mNewPasswordEditText.setText(savedInstance.getString(STATE_TAG_NEW_PASSWORD, ""));
            mConfirmPasswordEditText.setText(savedInstance.getString(STATE_TAG_VERIFY_PASSWORD, ""));
        }

        // Setup CurrentPassword EditText
        mCurrentPasswordEditText.setTypeface(Typeface.DEFAULT);
        // The pattern rejects empty or whitespace-only input: "   " fails the lookahead, while "
        // a" passes. The other two fields use the same rule.
        mCurrentPasswordEditText.addValidator(new RegexpValidator("Required", "^(?!\\s*$).+"));
        mCurrentPasswordEditText.setMinCharacters(6);

        // Setup NewPassword EditText
        mNewPasswordEditText.setTypeface(Typeface.DEFAULT);
        mNewPasswordEditText.addValidator(new RegexpValidator("Required", "^(?!\\s*$).+"));
        mNewPasswordEditText.setMinCharacters(6);

        // Setup ConfirmPassword EditText
        mConfirmPasswordEditText.setTypeface(Typeface.DEFAULT);
        mConfirmPasswordEditText.addValidator(new RegexpValidator("Required", "^(?!\\s*$).+"));
        mConfirmPasswordEditText.setMinCharacters(6);

        // Pressing Done on the last field submits the form through the base class's submitForm.
        // Returning true consumes the action.
        mConfirmPasswordEditText.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event)-> {
            // Change password on "Done" press
            submitForm();
            return true;
        });

        // Pick up the progress dialog again if it is still showing after a restore
        if (getChildFragmentManager() != null) {
            // After a configuration change the old dialog may still be showing. Finding it by tag
            // lets the result handlers dismiss it.
            mChangingPasswordProgressBarDialogFragment = (ProgressBarDialogFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG_CHANGING_PASSWORD);
        }

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unsubscribe from change password call if it is in progress
		cancelSub(mChangePasswordSub);

        // The locked request is cancelled only when the activity is finishing. On a rotation it
        // keeps running, so onResume can reattach to it.
        if (getActivity() != null && getActivity().isFinishing()) {
            // Kill the change password call if it is in progress
            Core.locker().cancel(KEY_PASSWORD_CHANGE);
        }

        // Hides the keyboard using the first field's window token. The field is checked first
        // because the view may not exist.
        if (getActivity() != null && null != mCurrentPasswordEditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mCurrentPasswordEditText.getWindowToken(), 0);
            }
        }
	}

    @Override
    public void onResume() {
        super.onResume();

        // Re-register change password call if in progress
        if (Core.locker().hasKey(KEY_PASSWORD_CHANGE)) {
            subscribeToPasswordChangeObservable(Core.locker().resume(KEY_PASSWORD_CHANGE));
        } else if (getActivity() != null && null != mCurrentPasswordEditText) {
            mCurrentPasswordEditText.postDelayed(() -> {
                    // The activity and field are checked again because the fragment may have
                    // detached during the openKeyboardDelay wait.
                    if (getActivity() == null || getActivity().getResources() == null || mCurrentPasswordEditText == null) {
                        return;
                    }
                    mCurrentPasswordEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mCurrentPasswordEditText, 0);
                    }
            }, getActivity().getResources().getInteger(R.integer.openKeyboardDelay));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The getters return an empty string for an unbound field or null text, so null is never
        // saved.
        outState.putString(STATE_TAG_CURRENT_PASSWORD, getCurrentPassword());
        outState.putString(STATE_TAG_NEW_PASSWORD, getNewPassword());
        outState.putString(STATE_TAG_VERIFY_PASSWORD, getVerifyPassword());
    }

	/**
	 * Drops any earlier subscription first, so only one handler reacts to a result. Both handlers
	 * run on the main thread and dismiss the progress dialog before reporting the outcome.
	 */
	private void subscribeToPasswordChangeObservable(Observable<Response<ResponseBody>> observable) {
		// Unsubscribe from old pw change
		cancelSub(mChangePasswordSub);

		// Set up new sub
		mChangePasswordSub = observable
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(response -> {
				if (mChangingPasswordProgressBarDialogFragment != null) {
					mChangingPasswordProgressBarDialogFragment.dismiss();
					mChangingPasswordProgressBarDialogFragment = null;
				}
				// A 500 status is read as a wrong current password; other error codes show a
				// general error, and only a successful response is treated as success.
				if (response.code() == 500 && getChildFragmentManager() != null) {
					// Invalid current password
					ErrorDialogFragment f = ErrorDialogFragment.newInstance(getString(R.string.S_Current_Password_Invalid));
					f.show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_CHANGE_PASSWORD_ERROR);
				} else if (!response.isSuccessful()) {
					// Error changing password
					if (getChildFragmentManager() != null) {
						// A failed response is wrapped in an Exception carrying the HTTP message,
						// so it goes through the same ServerUtils mapping as emitted errors. A 500
						// only reaches this branch when getChildFragmentManager() is null, so in
						// that case no dialog is shown.
						ErrorDialogFragment f = ErrorDialogFragment.newInstance(ServerUtils.serviceErrorForThrowable(new Exception(response.message())).getLocalizedMessage());
						f.show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_CHANGE_PASSWORD_ERROR);
					}
				} else {
					// Successfully changed password
					mChangePasswordListener.onPasswordChanged();
				}
			}, throwable -> {
				if (mChangingPasswordProgressBarDialogFragment != null) {
					mChangingPasswordProgressBarDialogFragment.dismiss();
					mChangingPasswordProgressBarDialogFragment = null;
				}
				// Errors emitted by the observable, rather than non-success responses, show the
				// mapped message whenever the child manager exists.
				if (getChildFragmentManager() != null) {
					// Error changing password
					ErrorDialogFragment f = ErrorDialogFragment.newInstance(ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
					f.show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_CHANGE_PASSWORD_ERROR);
				}
			});
	}

	private String getCurrentPassword() {
        // Null-safe read used by validation, submission and state saving. An unbound field reads
        // as "".
        return mCurrentPasswordEditText != null && mCurrentPasswordEditText.getText() != null ? mCurrentPasswordEditText.getText().toString() : "";
    }

    private String getNewPassword() {
        return mNewPasswordEditText != null && mNewPasswordEditText.getText() != null ? mNewPasswordEditText.getText().toString() : "";
    }

    private String getVerifyPassword() {
        return mConfirmPasswordEditText != null && mConfirmPasswordEditText.getText() != null ? mConfirmPasswordEditText.getText().toString() : "";
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String validateForm() {
		// Example: if current and confirm are empty, fields holds the S_Current_Password and
		// S_Confirm_Password strings, and msg becomes S_Following_fields_are_required with both
		// joined by S_List_Separator.
		String msg = null;
		List<String> fields = new ArrayList<>();
        if (TextUtils.isEmpty(getCurrentPassword())) {
            fields.add(getResources().getString(R.string.S_Current_Password));
		}
        if (TextUtils.isEmpty(getNewPassword())) {
            fields.add(getResources().getString(R.string.S_New_Password));
		}
        if (TextUtils.isEmpty(getVerifyPassword())) {
            fields.add(getResources().getString(R.string.S_Confirm_Password));
		}
		if (fields.size() > 0) {
			StringBuilder fieldList = new StringBuilder();
			// The separator goes before every name except the first, so one missing field produces
			// no separator.
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					fieldList.append(getResources().getString(R.string.S_List_Separator));
				}
				fieldList.append(fields.get(i));
			}
			msg = getString(R.string.S_Following_fields_are_required, fieldList);
		}
		// These checks run only when all three fields are filled, so one message is shown at a
		// time. ValidationUtils.isPasswordValid is checked first, then equality of the new and
		// confirmation passwords.
		if (msg == null) {
            if (!ValidationUtils.isPasswordValid(getNewPassword())) {
                msg = getString(R.string.S_Password_too_short);
            } else if (!getNewPassword().equals(getVerifyPassword())) {
                msg = getString(R.string.S_Passwords_do_not_match);
			}
		}
		// null means the form passed every check.
		return msg;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doSubmitForm() {
		// Show the dialog, and make the call
		if (getChildFragmentManager() != null) {
			// The dialog is shown before subscribing, so the handlers can find and dismiss it.
			mChangingPasswordProgressBarDialogFragment = ProgressBarDialogFragment
                .newInstance(getResources().getString(R.string.S_Changing_Password_DOT));
			mChangingPasswordProgressBarDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_CHANGING_PASSWORD);
		}
        // observe registers the request under KEY_PASSWORD_CHANGE. That registration is what
        // onResume resumes and what onPause cancels when the activity finishes.
        subscribeToPasswordChangeObservable(Core.locker().observe(KEY_PASSWORD_CHANGE,
			Core.apiwriter().generateChangeUserPasswordObservable(mPatientId, getCurrentPassword(), getNewPassword())));
		onFormSubmit();
	}

	public ChangePasswordFragmentListener getChangePasswordListener() {
		return mChangePasswordListener;
	}

	/**
	 * Must be set before a request succeeds, because the success branch calls this listener
	 * without a null check.
	 */
	public void setChangePasswordListener(ChangePasswordFragmentListener changePasswordListener) {
		this.mChangePasswordListener = changePasswordListener;
	}

	/**
	 * Does nothing for null or an already unsubscribed subscription, so callers may pass a stale
	 * or missing one.
	 */
	private void cancelSub(Subscription sub) {
		if (sub != null && !sub.isUnsubscribed()) {
			sub.unsubscribe();
		}
	}

	/**
	 * Callback set through setChangePasswordListener. It is invoked on the main thread after a
	 * successful response.
	 */
	public interface ChangePasswordFragmentListener {
		void onPasswordChanged();
	}
}
