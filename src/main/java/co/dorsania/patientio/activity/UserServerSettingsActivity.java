/*
 * Shows and saves a patient's server-side settings on either the inbox or the notification page.
 * onCreate picks the page from the screen-type extra and adds its fragment unless a settings or
 * loading fragment is already attached; that fragment reports back through onUserSettingsPrepared.
 * With no changes the activity finishes at once; otherwise startUpdate swaps in an
 * UpdateUserSettingsDownloadFragment built from the branding pool, user id and new settings, and
 * onUserSettingsUpdated closes the activity.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.UpdateUserSettingsDownloadFragment;
import co.dorsania.patientio.fragment.UserInboxServerSettingsFragment;
import co.dorsania.patientio.fragment.UserNotificationServerSettingsFragment;
import co.dorsania.patientio.interfaces.IUserSettingsUpdateListener;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;

public class UserServerSettingsActivity extends BaseActivity implements IUserSettingsUpdateListener,
    UpdateUserSettingsDownloadFragment.IUpdateUserSettingsCompleteListener {

    private static final String FTAG_USER_SERVER_SETTINGS = "FTAG_USER_SERVER_SETTINGS";
    private static final String ARG_USER = "ARG_USER";
    private static final String ARG_SETTING_SCREEN_TYPE = "ARG_SETTING_SCREEN_TYPE";
    private static final String FTAG_LOADING = "FTAG_LOADING";

    /**
     * Passed to the update fragment as its pool argument; nothing in this class changes it from
     * "PATIENT".
     */
    private String mBrandingPool = "PATIENT";

    /**
     * The screen type travels as its enum name so onCreate can turn it back with valueOf.
     */
    public static Intent getIntent(final Context context, User patient, SettingsScreenType type) {
        Intent intent = new Intent(context, UserServerSettingsActivity.class);
        intent.putExtra(ARG_USER, patient);
        intent.putExtra(ARG_SETTING_SCREEN_TYPE, type.name());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_server_settings);

        SettingsScreenType screenType = null;
        // A missing extra gives valueOf a null name and an unknown name also throws; both leave
        // screenType null, which falls back to the inbox page.
        try {
            screenType = SettingsScreenType.valueOf(getIntent().getStringExtra(ARG_SETTING_SCREEN_TYPE));
        } catch (Exception e) {
            // No-op
        }

        FragmentManager fm = getSupportFragmentManager();
        // Checking both tags stops a recreated activity from adding a second settings fragment, or
        // adding one while the loading fragment is showing.
        if (fm.findFragmentByTag(FTAG_USER_SERVER_SETTINGS) == null && fm.findFragmentByTag(FTAG_LOADING) == null) {
            final User patient = getIntent().getParcelableExtra(ARG_USER);

            subscribeToUserBranding(patient.getUserId());

            Fragment frag;
            if (screenType == null || screenType == SettingsScreenType.INBOX) {
                frag = UserInboxServerSettingsFragment.createInstance(patient);
            } else {
                frag = UserNotificationServerSettingsFragment.createInstance(patient);
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.root_container, frag, FTAG_USER_SERVER_SETTINGS);
            ft.commit();
        }

        setTitle(R.string.S_Inbox_Settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back, so during an update it pops the loading fragment instead of
        // leaving the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserSettingsPrepared(String userId, UserSettings updatedSettings, boolean changesMade) {
        if (!changesMade) {
            // no update network call necessary, just complete
            onUserSettingsUpdated(userId);
        } else {
            startUpdate(userId, updatedSettings);
        }
    }

    /**
     * Replacing with a back stack entry lets Back return to the settings page; the FTAG_LOADING
     * check stops a second update while one is shown.
     */
    private void startUpdate(String userId, UserSettings updatedSettings) {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.findFragmentByTag(FTAG_LOADING) == null) {
            UpdateUserSettingsDownloadFragment downloadFragment =
                    UpdateUserSettingsDownloadFragment.newInstance(mBrandingPool, userId, updatedSettings);
            FragmentTransaction fragx = fm.beginTransaction();
            fragx.replace(R.id.root_container, downloadFragment, FTAG_LOADING);
            fragx.addToBackStack(null);
            fragx.commit();
        }
    }

    @Override
    public void onUserSettingsUpdated(String userId) {
        finish();
    }

    public enum SettingsScreenType {
        INBOX, NOTIFICATION
    }
}
