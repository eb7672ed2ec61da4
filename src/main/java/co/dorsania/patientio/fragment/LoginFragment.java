package co.dorsania.patientio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.LauncherActivity;
import co.dorsania.patientio.activity.PasswordResetActivity;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Login screen fragment. Watches both fields to enable the login button, and routes a login
 * attempt through the locker under LOCKER_KEY_LOG_IN so the result can be picked up again after a
 * pause.
 */
public class LoginFragment extends Fragment implements TextWatcher {

    private static final String STATE_TAG_USERNAME = "STATE_TAG_USERNAME";
    private static final String STATE_TAG_PASSWORD = "STATE_TAG_PASSWORD";
    private static final String LOCKER_KEY_LOG_IN = "LOCKER_KEY_LOG_IN";
    private static final String FRAGMENT_TAG_DIALOG_LOGGING_IN = "FRAGMENT_TAG_DIALOG_LOGGING_IN";
    private static final String FRAGMENT_TAG_DIALOG_LOGIN_ERROR = "FRAGMENT_TAG_DIALOG_LOGIN_ERROR";

    @Bind(R.id.forgot_password_text)
    TextView mForgotPasswordText;
    @Bind(R.id.username_edittext)
    BrandingEditText mUserNameBrandingEditText;
    @Bind(R.id.password_edittext)
    BrandingEditText mPasswordBrandingEditText;
    @Bind(R.id.remember_me_checked_text)
    BrandingCheckedTextView mRememberMeCheckedText;
    @Bind(R.id.login_button)
    BrandingTextView mLoginButton;

    private Subscription mLoginSubscription;
    private ProgressBarDialogFragment mLoggingInDialogFragment;
    /**
     * Only reacts when the cancelled dialog is the one currently tracked, so a stale dialog being
     * cancelled cannot drop the current login listener.
     */
    private ProgressBarDialogFragment.OnCancelListener mLoggingInDialogCancelListener = new ProgressBarDialogFragment.OnCancelListener() {
        @Override
        public void onCancel(ProgressBarDialogFragment fragment) {
            if (fragment == mLoggingInDialogFragment) {

                // If we're already subscribed, null-out our subscription so
                // we won't receive any future login events.
                if (mLoginSubscription != null && !mLoginSubscription.isUnsubscribed()) {
                    mLoginSubscription.unsubscribe();
                }

                // Canceling only stops listening for completion.
                Core.locker().cancel(LOCKER_KEY_LOG_IN);

                // Close the progress bar and move on with our lives.
                dismissProgressFragment();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        // Listen for text changes
        mUserNameBrandingEditText.addTextChangedListener(this);
        mPasswordBrandingEditText.addTextChangedListener(this);

        // Reset the typeface before applying the password transformation and restoring the state.
        mPasswordBrandingEditText.setTypeface(Typeface.DEFAULT);
        mPasswordBrandingEditText.setTransformationMethod(new PasswordTransformationMethod());

        // The password is restored from saved state too, so a rotation does not clear either
        // field.
        if (savedInstance != null) {
            mUserNameBrandingEditText.setText(savedInstance.getString(STATE_TAG_USERNAME,""));
            mPasswordBrandingEditText.setText(savedInstance.getString(STATE_TAG_PASSWORD,""));
        }

        // Any keyboard action on the password field logs the user in if the form is valid
        mPasswordBrandingEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (isFormValid()) {
                    login();
                }
                // Returning true consumes every editor action, even when the form is invalid and
                // nothing happens.
                return true;
            }
        });

        // Remember me starts checked
        Core.settings().setRememberMe(true);
        // toggle() flips the current checked state, so this matches the stored true only if the
        // view starts unchecked in the layout.
        mRememberMeCheckedText.toggle();
        mRememberMeCheckedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BrandingCheckedTextView) view).toggle();
                Core.settings().setRememberMe(((BrandingCheckedTextView) view).isChecked());
            }
        });

        // clicking the login with button should try logging in
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            login();
            }
        });

        mForgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchResetPasswordActivity(view);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLoginSubscription != null && !mLoginSubscription.isUnsubscribed()) {
            mLoginSubscription.unsubscribe();
        }
        // The locker entry is kept across an ordinary pause so onResume can resume it, and is
        // cancelled only when the activity is finishing.
        if (Core.locker().hasKey(LOCKER_KEY_LOG_IN) && getActivity().isFinishing()) {
            Core.locker().cancel(LOCKER_KEY_LOG_IN);
        }
        if (getActivity() != null && mUserNameBrandingEditText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(mUserNameBrandingEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-attaches to a login started before the pause. Without this, a result that arrived
        // while paused would never close the dialog or move on.
        if (Core.locker().hasKey(LOCKER_KEY_LOG_IN)) {
            // Resume and observe the login locker state.
            Observable<LoginStateManager.LoginState> observable = Core.locker().resume(LOCKER_KEY_LOG_IN);
            subscribeToLoginObservable(observable);
        }

        // When the LoginFragment is resuming, focus and open the keyboard as if
        // the user had touched the login field.
        if (getActivity() != null && mUserNameBrandingEditText != null) {
            // Open the keyboard after a delay.
            mUserNameBrandingEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Need to verify things are still valid. By the time this runnable
                    // is posted, the fragment may have expired.
                    if (getActivity() != null && getActivity().getResources() != null &&
                            mUserNameBrandingEditText != null) {
                        mUserNameBrandingEditText.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(mUserNameBrandingEditText, 0);
                        }
                    }
                }
            }, getActivity().getResources().getInteger(R.integer.openKeyboardDelay));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the entered username and password.
        outState.putString(STATE_TAG_USERNAME, getUserName());
        outState.putString(STATE_TAG_PASSWORD, getPassword());
    }

    // Helper method to get the user name trimmed; typically, these fields should be null safe.
    private String getUserName() {
        return mUserNameBrandingEditText != null && mUserNameBrandingEditText.getText() != null ?
                mUserNameBrandingEditText.getText().toString().trim() : "";
    }

    // Helper method to get the password; typically, these fields should be null safe.
    private String getPassword() {
        return mPasswordBrandingEditText != null && mPasswordBrandingEditText.getText() != null ?
                mPasswordBrandingEditText.getText().toString() : "";
    }

    // Helper method that checks the username and password are both non-empty.
    private boolean isFormValid() {
        boolean isValid = true;

        // The username is checked after trimming and the password as typed, so a username of only
        // spaces counts as empty while a password of only spaces does not.
        if (getUserName().length() == 0) {
            isValid = false;
        } else if (getPassword().length() == 0) {
            isValid = false;
        }

        return isValid;
    }

    final void launchResetPasswordActivity(View view) {
        Intent intent = PasswordResetActivity.generateIntent(getActivity(), getUserName());
        startActivity(intent);
    }

    // TextWatcher interface
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isFormValid()) {
            mLoginButton.setEnabled(true);
        } else {
            mLoginButton.setEnabled(false);
        }
    }

    /**
     * Login with values in edit text views
     */
    private void login() {
        // Drops any earlier locker entry first, so only the newest attempt is observed under this
        // key.
        Core.locker().cancel(LOCKER_KEY_LOG_IN);

        final String userNameCopy = getUserName();
        final String passwordCopy = getPassword();

        // Login is started before the state stream is observed. PENDING values are filtered out,
        // so the first value that passes the filter is the outcome.
        Core.loginstate().login(userNameCopy, passwordCopy);

        Observable<LoginStateManager.LoginState> observable = Core.locker().observe(
                LOCKER_KEY_LOG_IN,
                Core.loginstate().getLoginState()
                        .asObservable()
                        .filter(new Func1<LoginStateManager.LoginState, Boolean>() {
                            @Override
                            public Boolean call(LoginStateManager.LoginState loginState) {
                                // Any state other than PENDING ends the wait, including
                                // LOGGED_OUT.
                                return loginState != LoginStateManager.LoginState.PENDING;
                            }
                        })
        );
        subscribeToLoginObservable(observable);
        showProgressFragment();
    }

    /**
     * Connects an observable from LoginStateManager to our current observer. Everytime this is
     * called, we will always unsubscribe any existing observers.
     * @param stateObservable the {@link Observable} of login states to subscribe to
     */
    private void subscribeToLoginObservable(Observable<LoginStateManager.LoginState> stateObservable) {
        // We should only be subscribed the login completion state. It is
        // possible that we have a subscription that needs to be disposed of
        // first.
        if (mLoginSubscription != null && !mLoginSubscription.isUnsubscribed()) {
            mLoginSubscription.unsubscribe();
        }

        // Subscribe to the login state to finish the login process.
        mLoginSubscription = stateObservable
                // Normally, we might be concerned that it will take too long for
                // the login state to broadcast itself. But, keep in mind this
                // subscription is only active for as long as we're sitting on the
                // login screen (or if the user backgrounded the app).
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(new Action1<LoginStateManager.LoginState>() {
                    @Override
                    public void call(LoginStateManager.LoginState loginState) {
                        // We have our result. It is either a success or failure.
                        dismissProgressFragment();
                        if (loginState == LoginStateManager.LoginState.LOGGED_IN) {
                            // We have a successful login; move to launcher activity
                            Intent intent = new Intent(getActivity(), LauncherActivity.class);
                            // Clears the task so Back from the launcher cannot return to the login
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if (loginState == LoginStateManager.LoginState.LOGGED_OUT &&
                                Core.session().getSessionTokenRouter() != null) {
                            // Present the error message.
                            showLoginFailureDialog(Core.session().getSessionTokenRouter().getCurrentError().orNull());
                            // The error is read before logout(), which comes after so the message
                            // is taken first.
                            Core.session().logout();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressFragment();
                        // We have an error. Present the error dialog.
                        showLoginFailureDialog(throwable);
                    }
                });
    }

    private void showProgressFragment() {
        // Only create one instance of the dialog fragment
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            if (mLoggingInDialogFragment == null) {
                // After a configuration change the field is null but the dialog may still be in
                // the manager, so it is looked up by tag before a new one is made.
                mLoggingInDialogFragment = (ProgressBarDialogFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_LOGGING_IN);
            }
            if (mLoggingInDialogFragment == null) {
                mLoggingInDialogFragment = ProgressBarDialogFragment.newInstance(getResources().getString(R.string.S_Logging_In_DOT), true);
            }
            if (mLoggingInDialogFragment != null) {
                // We always want to set in case we already have a fragment.
                mLoggingInDialogFragment.setOnCancelListener(mLoggingInDialogCancelListener);
                if (!mLoggingInDialogFragment.isAdded()) {
                    mLoggingInDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_DIALOG_LOGGING_IN);
                }
            }
        }
    }

    private void dismissProgressFragment() {
        if (mLoggingInDialogFragment != null) {
            mLoggingInDialogFragment.dismiss();
            // Cleared so the next showProgressFragment looks up or creates a dialog again instead
            // of reusing a dismissed one.
            mLoggingInDialogFragment = null;
        }
    }

    private void showLoginFailureDialog(Throwable throwable) {
        // Any earlier error dialog is dismissed first, so only one error dialog is on screen at a
        // time.
        dismissLoginFailureDialog();
        FragmentManager fragmentManager = getFragmentManager();
        // A null error becomes a Throwable built from a string resource, so the default message
        // shown is localized.
        if (throwable == null) {
            // force throwable to use resource to ensure it's localized.
            throwable = new Throwable(getString(R.string.S_Unable_to_Login));
        }
        if (fragmentManager != null) {
            // Convert whatever we were given into a ServiceError.
            ServiceError error = ServerUtils.serviceErrorForThrowable(throwable);
            ErrorDialogFragment f = ErrorDialogFragment.newInstance(error.getLocalizedMessage());
            f.show(getFragmentManager(), FRAGMENT_TAG_DIALOG_LOGIN_ERROR);
        }
    }

    private void dismissLoginFailureDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_LOGIN_ERROR) != null) {
            ErrorDialogFragment errorDialogFragment = (ErrorDialogFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_LOGIN_ERROR);
            if (errorDialogFragment != null) {
                // Allowing state loss lets this run even after state has been saved, without
                // throwing.
                errorDialogFragment.dismissAllowingStateLoss();
            }
        }
    }
}
