/*
 * Drives the signed-out entry screen. onCreate binds the views, applies resource flags that reset
 * branding or hide the logo and sign-up link, and sends both login and sign-up taps to the
 * disclaimer screen with a new-user flag. onResume shows a one-time error dialog when the intent
 * marks the logout as unexpected, and starts a debounced stream of logo-tap counts that opens
 * debug settings after a quick burst; onPause unsubscribes it.
 */
package co.dorsania.patientio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.util.SubscriptionUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class WelcomeActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_LOGGED_OUT_UNEXPECTEDLY_DIALOG =
            "FRAGMENT_TAG_LOGGED_OUT_UNEXPECTEDLY_DIALOG";

    @Bind(R.id.root_container)
    ViewGroup mRootC;
    @Bind(R.id.welcome_logo)
    ImageView mWelcomeLogo;
    @Bind(R.id.welcome_tv)
    BrandingTextView mWelcomeTv;
    @Bind(R.id.login_button)
    BrandingTextView mLoginButton;
    @Bind(R.id.create_account_tv)
    BrandingTextView mSignUpTv;

    private Subscription mShowSettingsSub;
    private BehaviorSubject<Integer> mShowSettingsSubject;
    /**
     * Logo taps since the last quiet second; raised on each tap and reset to 0 whenever the
     * debounced stream delivers a value.
     */
    private int mShowSettingsCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        ButterKnife.bind(this);

        if (getResources().getBoolean(R.bool.disableWelcomeScreenBranding)) {
            BrandingManager.reset();
        }

        if (!getResources().getBoolean(R.bool.showWelcomeBrandingLogo)) {
            mWelcomeLogo.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showSignUpButton)) {
            mSignUpTv.setOnClickListener(v -> showDisclaimerActivity(true));
        } else {
            mSignUpTv.setVisibility(View.GONE);
        }

        mLoginButton.setOnClickListener(v -> showDisclaimerActivity(false));

        // Each tap pushes the running count into the subject created in onResume, so the debounce
        // only acts on the latest count once taps stop.
        mWelcomeLogo.setOnClickListener(view -> {
            mShowSettingsCounter++;
            mShowSettingsSubject.onNext(mShowSettingsCounter);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean loggedOutUnexpectedly = getIntent().getBooleanExtra(
                "INTENT_EXTRA_LOGOUT_WAS_UNEXPECTED", false);

        if (loggedOutUnexpectedly) {
            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
                    .newInstance(getString(R.string.S_Logged_out_unexpectedly));
            errorDialogFragment
                    .show(getSupportFragmentManager(), FRAGMENT_TAG_LOGGED_OUT_UNEXPECTEDLY_DIALOG);

            // Removing the extra keeps the dialog from showing again on later resumes with this
            // same intent.
            getIntent().removeExtra("INTENT_EXTRA_LOGOUT_WAS_UNEXPECTED");
        }

        mShowSettingsSubject = BehaviorSubject.create(0);
        // debounce passes a count on only after one second with no newer one, so six taps under a
        // second apart deliver 6 and open debug settings, while five or fewer only reset the
        // counter; the initial 0 is likewise delivered after a second.
        mShowSettingsSub = mShowSettingsSubject.asObservable()
                .debounce(1, TimeUnit.SECONDS)
                .subscribe(integer -> {

                    if (integer > 5) {
                        Intent settingsIntent = new Intent(this, DebugSettingsActivity.class);
                        startActivity(settingsIntent);
                    }

                    mShowSettingsCounter = 0;

                }, throwable -> Timber.d(throwable, "Failure in mShowSettingsSub"));
    }

    @Override
    public void onPause() {
        super.onPause();

        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(
                mShowSettingsSub
        ));
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }

    private void showDisclaimerActivity(boolean newUser) {
        Intent intent = new Intent(this, DisclaimerActivity.class);
        intent.putExtra("ARG_NEW_USER", newUser);
        startActivity(intent);
    }
}
