/*
 * Shows LoginFragment, adding it only on first creation, and reports through shouldBeLoggedIn that
 * the screen needs no login.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;

import co.dorsania.patientio.fragment.LoginFragment;

/**
 * Hosts the log-in form.
 */
public class LoginActivity extends BaseActivity {

    private static final String FTAG_LOGIN = "FTAG_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the restored fragment instead of adding another.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LoginFragment(), FTAG_LOGIN)
                    .commit();
        }
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }
}
