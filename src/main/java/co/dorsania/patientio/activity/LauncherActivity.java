/*
 * Waits on the login state stream until it leaves PENDING, then routes once. A user who is not
 * logged in, or has no stored session token, goes to WelcomeActivity; a token with the PATIENT or
 * RELATION role goes to PatientActivity; any other token goes to SelectPatientActivity. The
 * subscription is made in onResume and cut in onPause, so routing happens only while this screen
 * is in front.
 */
package co.dorsania.patientio.activity;

import android.content.Intent;
import android.os.Bundle;

import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.sdk.model.SessionToken;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * The app's entry: once the login state is known it sends a logged-out user to the welcome screen,
 * a patient to the patient's home and a caregiver to the patient picker.
 */
public class LauncherActivity extends BaseActivity {

    private Subscription mLoginStateSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // take(1) makes each subscription route once and then drops the stream.
        mLoginStateSub = Core.loginstate().getLoginState().valueStream()
                .filter(loginState -> loginState != LoginStateManager.LoginState.PENDING)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::route, throwable -> Timber.e(throwable, "Failure in mLoginStateSub"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLoginStateSub != null) {
            mLoginStateSub.unsubscribe();
        }
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }

    private void route(LoginStateManager.LoginState loginState) {
        Intent intent;
        SessionToken token = Core.settings().getSessionToken().orNull();
        if (loginState != LoginStateManager.LoginState.LOGGED_IN || token == null) {
            intent = new Intent(this, WelcomeActivity.class);
        } else if (token.getRoles() != null && (token.getRoles().contains(SessionToken.Role.PATIENT)
                || token.getRoles().contains(SessionToken.Role.RELATION))) {
            // Opens the last selected patient, or the user's own id when none was selected.
            String patientId = Core.data().getSelectedPatientId().getLastValue().or(token.getUserId());
            intent = PatientActivity.generateIntent(this, patientId, null);
        } else {
            intent = SelectPatientActivity.generateIntent(this);
        }
        // The destination starts a new task with the old one cleared, so back from it does not
        // return here; finish also removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
