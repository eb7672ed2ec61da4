/*
 * Shows DisclaimerFragment and passes on from ARG_NEW_USER whether the user is new. openTermsLink
 * and openPrivacyLink hand the opening of those pages to ActionUtils. The screen needs no login.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.DisclaimerFragment;
import co.dorsania.patientio.util.ActionUtils;

/**
 * Hosts the terms a new or returning user accepts before logging in or signing up, and opens the
 * linked terms and privacy pages.
 */
public class DisclaimerActivity extends BaseActivity {

    private static final String FTAG_DISCLAIMER = "FTAG_DISCLAIMER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Terms_and_Conditions);
        if (savedInstanceState == null) {
            DisclaimerFragment fragment = new DisclaimerFragment();
            Bundle args = new Bundle();
            // A missing extra counts as a returning user (false).
            args.putBoolean(ARG_NEW_USER, getIntent().getBooleanExtra(ARG_NEW_USER, false));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, FTAG_DISCLAIMER)
                    .commit();
        }
    }

    /**
     * Delegates to ActionUtils with this activity as context; openPrivacyLink does the same for
     * the privacy page.
     */
    public void openTermsLink() {
        ActionUtils.actionTermsOfService(this);
    }

    public void openPrivacyLink() {
        ActionUtils.actionPrivacyPolicy(this);
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }
}
