/*
 * Hosts ChangePasswordFragment for the user id given to createIntent. The Save menu item asks the
 * fragment to submit its form, and the fragment calls onPasswordChanged back, which closes the
 * activity. The listener is set again after recreation, so that callback reaches the current
 * instance.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ChangePasswordFragment;

/**
 * Hosts the change password form; Save submits it and a successful change closes the screen.
 */
public class ChangePasswordActivity extends BaseActivity implements ChangePasswordFragment.ChangePasswordFragmentListener {

    private static final String FTAG_CHANGE_PASSWORD = "FTAG_CHANGE_PASSWORD";

    private ChangePasswordFragment mChangePasswordFragment;

    /**
     * The id is stored under ARG_PATIENT_ID, the same key onCreate copies into the fragment's
     * arguments.
     */
    public static Intent createIntent(Context fromContext, String userId) {
        Intent intent = new Intent(fromContext, ChangePasswordActivity.class);
        intent.putExtra(ARG_PATIENT_ID, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Change_Password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            mChangePasswordFragment = new ChangePasswordFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PATIENT_ID, getIntent().getStringExtra(ARG_PATIENT_ID));
            mChangePasswordFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mChangePasswordFragment, FTAG_CHANGE_PASSWORD)
                    .commit();
        } else {
            // A recreated activity reuses the restored fragment, found by its tag, instead of
            // creating a second one.
            mChangePasswordFragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag(FTAG_CHANGE_PASSWORD);
        }
        mChangePasswordFragment.setChangePasswordListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // This only asks the fragment to submit; whether the change is sent is up to the
            // fragment, and closing waits for onPasswordChanged.
            mChangePasswordFragment.submitForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPasswordChanged() {
        finish();
    }
}
