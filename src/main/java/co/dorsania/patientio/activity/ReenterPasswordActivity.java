/*
 * Shows a re-enter-password fragment in a screen that cannot be backed out of. The fragment is
 * created once and found again by tag after recreation. The screen reports that it does not need a
 * logged-in user.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ReenterPasswordFragment;

public class ReenterPasswordActivity extends BaseActivity {

    private final static String FRAGMENT_TAG_REENTER_PASSWORD = "FRAGMENT_TAG_REENTER_PASSWORD";

    private ReenterPasswordFragment mReenterPasswordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reenter_password);

        // On recreation the fragment manager restores the fragment, so only its reference is
        // fetched by tag, which avoids adding a second copy.
        if (savedInstanceState != null) {
            mReenterPasswordFragment = (ReenterPasswordFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REENTER_PASSWORD);
        } else {
            mReenterPasswordFragment = new ReenterPasswordFragment();
            // The "ARG_LAUNCH" extra defaults to true when absent and is handed to the fragment's
            // setHasBackStack.
            mReenterPasswordFragment.setHasBackStack(getIntent().getBooleanExtra("ARG_LAUNCH", true));
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.reenter_password_container, mReenterPasswordFragment, FRAGMENT_TAG_REENTER_PASSWORD);
            fragmentTransaction.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.S_Reenter_Password));
            // The Up arrow is hidden, so the toolbar offers no exit either.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean shouldBeLoggedIn() {
        // Returns false, so this screen declares that it does not need a logged-in session.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is swallowed so the screen cannot be left without re-entering the password
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        // Only the back key is swallowed, and every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
