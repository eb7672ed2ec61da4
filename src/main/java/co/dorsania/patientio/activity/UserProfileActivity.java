/*
 * Shows the profile screen for one user: generateIntent attaches the user id as an extra, and
 * onCreate reads it, calls finish when it is empty, subscribes to that user's branding and, only
 * when there is no saved state, adds a UserProfileFragment for the id under a fixed tag.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.UserProfileFragment;

public class UserProfileActivity extends BaseActivity {

    private static final String FTAG_PROFILE_FRAG = "FTAG_PROFILE_FRAG";
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    private String mUserId;

    /**
     * build an intent to launch this activity
     * @param fromContext calling context
     * @param userId user whos profile will be displayed
     * @return An intent to launch this activity
     */
    public static Intent generateIntent(Context fromContext, String userId) {
        Intent intent = new Intent(fromContext, UserProfileActivity.class);
        // A null or empty id is left out entirely, so onCreate finds no extra, mUserId stays null
        // and finish is called.
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra(EXTRA_USER_ID, userId);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        setTitle(R.string.S_Settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_USER_ID)) {
            mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        }

        // Ensure that the user id obtained from our intent is valid
        if (TextUtils.isEmpty(mUserId)) {
            finish();
        }

        subscribeToUserBranding(mUserId);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // only when there is no saved state keeps a single profile fragment in the container.
        if (savedInstanceState == null) {
            UserProfileFragment frag = UserProfileFragment.newInstance(mUserId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.root_container, frag, UserProfileActivity.FTAG_PROFILE_FRAG);
            ft.commit();
        }
    }
}
