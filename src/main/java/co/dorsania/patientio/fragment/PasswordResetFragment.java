/*
 * Shows a form where the user enters an email and asks for a password reset, with the reset button
 * enabled only while the trimmed email is non-empty. Each request is registered with Core.locker()
 * under LOCKER_KEY_PASSWORD_RESET, and onResume resumes it from there whenever that key is
 * present. subscribeToPasswordResetObservable is the one path for new and resumed requests: it
 * shows a cancelable progress dialog, then on the main thread either finishes the activity on HTTP
 * 200 or shows an error dialog. mPasswordResetSubscription and mThrobberFragment are the state
 * shared by the pause, cancel and response paths.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.ArgUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PasswordResetFragment extends Fragment implements TextWatcher {
    /**
     * Tags let child dialogs that already exist be found again with findFragmentByTag.
     */
    private static final String FTAG_THROBBER = "FTAG_THROBBER";
    private static final String FTAG_ERROR = "FTAG_ERROR";
    private static final String LOCKER_KEY_PASSWORD_RESET = "LOCKER_KEY_PASSWORD_RESET";
    private static final String STATE_TAG_EMAIL = "STATE_TAG_EMAIL";
    @Bind(R.id.email_edittext)
    BrandingEditText mEmailEt;
    @Bind(R.id.reset_button)
    BrandingTextView mResetButton;
    /**
     * Current subscription to the reset request; it is replaced on each subscribe and unsubscribed
     * on pause, cancel or resubscribe.
     */
    private Subscription mPasswordResetSubscription;
    private ProgressBarDialogFragment mThrobberFragment;
    /**
     * Reacts only to the dialog currently tracked. Cancelling both unsubscribes and cancels the
     * locker entry, so onResume will not pick the request up again.
     */
    private ProgressBarDialogFragment.OnCancelListener mCancelListener = new ProgressBarDialogFragment.OnCancelListener() {
        @Override
        public void onCancel(ProgressBarDialogFragment fragment) {
            if (fragment == mThrobberFragment) {
                if (mPasswordResetSubscription != null && !mPasswordResetSubscription.isUnsubscribed()) {
                    mPasswordResetSubscription.unsubscribe();
                }

                Core.locker().cancel(LOCKER_KEY_PASSWORD_RESET);
                dismissProgressFragment();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        final View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
        ButterKnife.bind(this, view);

        if (getResources().getBoolean(R.bool.disableWelcomeScreenBranding)) {
            BrandingManager.reset();
        }

        // The listener is added before setText so that the initial text also runs afterTextChanged
        // and sets the button's enabled state.
        mEmailEt.addTextChangedListener(this);

        // Saved state wins over arguments, so after recreation the typed email is restored instead
        // of the one passed in.
        if (savedInstance != null) {
            mEmailEt.setText(savedInstance.getString(STATE_TAG_EMAIL, ""));
        } else {
            mEmailEt.setText(ArgUtils.getEmailAddress(getArguments()).isPresent() ? ArgUtils.getEmailAddress(getArguments()).get() : "");
        }

        mResetButton.setOnClickListener(v -> resetPassword());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the subscription is dropped here. The locker entry stays unless the activity is
        // finishing, so onResume can subscribe to the same request again.
        if (mPasswordResetSubscription != null && !mPasswordResetSubscription.isUnsubscribed()) {
            mPasswordResetSubscription.unsubscribe();
        }

        if (Core.locker().hasKey(LOCKER_KEY_PASSWORD_RESET) && getActivity().isFinishing()) {
            Core.locker().cancel(LOCKER_KEY_PASSWORD_RESET);
        }

        // hide the soft input
        if (getActivity() != null && mEmailEt != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(mEmailEt.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending request is picked up again and reshows the progress dialog. Otherwise the
        // keyboard opens after the openKeyboardDelay resource value, in milliseconds.
        if (Core.locker().hasKey(LOCKER_KEY_PASSWORD_RESET)) {
            Observable<Response<ResponseBody>> observable = Core.locker().resume(LOCKER_KEY_PASSWORD_RESET);
            subscribeToPasswordResetObservable(observable);
        } else if (getActivity() != null && mEmailEt != null) {
            mEmailEt.postDelayed(() -> {
                // These are checked again inside the callback because the fragment may be detached
                // by the time the delay has passed.
                if (getActivity() != null && getActivity().getResources() != null && mEmailEt != null) {
                    mEmailEt.requestFocus();  // required to set focus on the email et
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        imm.showSoftInput(mEmailEt, 0);
                    }
                }
            }, getActivity().getResources().getInteger(R.integer.openKeyboardDelay));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_TAG_EMAIL, getEmailFromBrandingEditText());
    }

    private String getEmailFromBrandingEditText() {
        return mEmailEt != null && mEmailEt.getText() != null ? mEmailEt.getText().toString().trim() : "";
    }

    /**
     * Valid only means non-blank after trimming. No email format is checked, so "x" passes.
     */
    private boolean isFormValid() {
        boolean isValid = true;

        if (getEmailFromBrandingEditText().length() == 0) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormValid()) {
            mResetButton.setEnabled(true);
        } else {
            mResetButton.setEnabled(false);
        }
    }

    private void resetPassword() {
        // Any earlier request under the same key is cancelled first, so only one reset is tracked
        // at a time.
        Core.locker().cancel(LOCKER_KEY_PASSWORD_RESET);

        String userNameCopy = getEmailFromBrandingEditText();

        // The delay holds back a successful response, and so the progress dialog, for at least
        // five seconds.
        subscribeToPasswordResetObservable(
                Core.locker().observe(LOCKER_KEY_PASSWORD_RESET,
                        Core.session()
                                .resetPassword(userNameCopy)
                                .delay(5L, TimeUnit.SECONDS)));  // delay the response by 5 seconds
    }

    private void subscribeToPasswordResetObservable(Observable<Response<ResponseBody>> stateObservable) {
        // Drops any earlier subscription so that two responses cannot both drive the dialogs.
        if (mPasswordResetSubscription != null && !mPasswordResetSubscription.isUnsubscribed()) {
            mPasswordResetSubscription.unsubscribe();
        }

        showProgressFragment();

        // take(1) ends handling after the first response, and observeOn moves that handling to the
        // main thread for the dialogs and the Toast.
        mPasswordResetSubscription = stateObservable
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only HTTP 200 counts as success. Any other code, or a null response, is
                    // reported as an invalid email.
                    if (getActivity() != null && response != null && response.code() == 200) {
                        dismissProgressFragment();  // NOTE: in this case, we aren't doing a transaction, so dismiss works
                        Toast.makeText(getActivity(), R.string.S_Reset_Password_Confirmation_Message, Toast.LENGTH_LONG).show();
                        // Finishing the activity leads to onPause seeing isFinishing, which
                        // cancels the locker entry.
                        getActivity().finish();
                    } else {
                        dismissProgressFragment(); // NOTE: in this case, we aren't doing a transaction, so dismiss works
                        showLoginFailureDialog(new Throwable(getString(R.string.S_Invalid_Email)));
                    }
                }, throwable -> {
                    dismissProgressFragment(); // NOTE: in this case, we aren't doing a transaction, so dismiss works
                    showLoginFailureDialog(throwable);
                });
    }

    private void showProgressFragment() {
        FragmentManager manager = getChildFragmentManager();

        if (manager != null) {
            // A dialog that the child FragmentManager kept across recreation is reused by its tag
            // before a new one is created.
            if (mThrobberFragment == null) {
                mThrobberFragment = (ProgressBarDialogFragment) manager.findFragmentByTag(FTAG_THROBBER);
            }

            if (mThrobberFragment == null) {
                mThrobberFragment = ProgressBarDialogFragment.newInstance(getResources().getString(R.string.S_Resetting_Password_DOT), true);
            }

            if (mThrobberFragment != null) {
                // The listener is set on every show, so a dialog found by tag also reports its
                // cancels here.
                mThrobberFragment.setOnCancelListener(mCancelListener);

                // The isAdded check stops the same instance from being shown twice when a request
                // is subscribed to again.
                if (!mThrobberFragment.isAdded()) {
                    mThrobberFragment.show(getChildFragmentManager(), FTAG_THROBBER);
                }
            }
        }
    }

    private void dismissProgressFragment() {
        if (mThrobberFragment != null) {
            mThrobberFragment.dismiss();
            // Setting this to null makes the next show look up or create a dialog.
            mThrobberFragment = null;
        }
    }

    private void showLoginFailureDialog(Throwable throwable) {
        // Any existing error dialog is dismissed first, so a new error replaces the previous one.
        dismissLoginFailureDialog();

        FragmentManager manager = getChildFragmentManager();

        // A null throwable falls back to the general S_Unable_to_Login message.
        if (throwable == null) {
            throwable = new Throwable(getString(R.string.S_Unable_to_Login));
        }

        if (manager != null) {
            // ServerUtils maps the throwable to a ServiceError, and its localized message is the
            // text the dialog shows.
            ServiceError error = ServerUtils.serviceErrorForThrowable(throwable);
            ErrorDialogFragment f = ErrorDialogFragment.newInstance(error.getLocalizedMessage());
            f.show(getChildFragmentManager(), FTAG_ERROR);
        }
    }

    private void dismissLoginFailureDialog() {
        FragmentManager manager = getChildFragmentManager();

        if (manager != null && manager.findFragmentByTag(FTAG_ERROR) != null) {
            ErrorDialogFragment errorDialogFragment = (ErrorDialogFragment) manager.findFragmentByTag(FTAG_ERROR);

            if (errorDialogFragment != null) {
                // dismissAllowingStateLoss avoids the exception that a normal dismiss would throw
                // after state has been saved.
                errorDialogFragment.dismissAllowingStateLoss();
            }
        }
    }
}
