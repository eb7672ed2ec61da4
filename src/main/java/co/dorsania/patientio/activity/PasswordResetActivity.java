/*
 * Shows PasswordResetFragment with an email address carried over from the caller, with an up
 * button and no login needed. The address goes into the intent through ArgUtils and is copied from
 * there into the fragment's arguments through the same helper.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.dorsania.patientio.fragment.PasswordResetFragment;
import co.dorsania.patientio.util.ArgUtils;

/**
 * Hosts the password reset form, starting with the email address typed so far.
 */
public class PasswordResetActivity extends BaseActivity {

    private static final String FTAG_PASSWORD_RESET = "FTAG_PASSWORD_RESET";

    public static Intent generateIntent(Context fromContext, String emailAddress) {
        Intent intent = new Intent(fromContext, PasswordResetActivity.class);
        return ArgUtils.addEmailAddress(intent, emailAddress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PasswordResetFragment fragment = new PasswordResetFragment();
            // The intent's address is copied into a fresh arguments bundle; a missing address is
            // passed on as null.
            fragment.setArguments(ArgUtils.addEmailAddress(new Bundle(), ArgUtils.getEmailAddress(getIntent()).orNull()));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, FTAG_PASSWORD_RESET)
                    .commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }
}
