/*
 * Hosts the trends customization screen for one patient: createIntent stores the patient id
 * through ArgUtils, and onCreate reads it back, finishing at once when it is absent, otherwise
 * attaching a TrendsSettingsFragment for that id under a fixed tag and setting the action bar
 * title and up arrow.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.TrendsSettingsFragment;
import co.dorsania.patientio.util.ArgUtils;

public class TrendsSettingsActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_TRENDS_SETTINGS = "FRAGMENT_TAG_TRENDS_SETTINGS";

    private TrendsSettingsFragment mFragment;

    /**
     * Builds the launch intent; the id goes in through ArgUtils.addPatientId so that
     * ArgUtils.getPatientId in onCreate reads it back under the same key.
     */
    public static Intent createIntent(Context fromContext, String userId) {
        Intent intent = new Intent(fromContext, TrendsSettingsActivity.class);
        ArgUtils.addPatientId(intent, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trends_settings);

        // Without a patient id there is nothing to configure, so the activity finishes and skips
        // both fragment and action bar setup.
        if (!ArgUtils.getPatientId(getIntent()).isPresent()) {
            finish();
        } else {
            final String userId = ArgUtils.getPatientId(getIntent()).get();

            mFragment = (TrendsSettingsFragment) getSupportFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG_TRENDS_SETTINGS);
            // This runs on every create, including after rotation, so a restored instance reuses
            // the fragment already held under the same tag.
            if (mFragment == null) {
                mFragment = TrendsSettingsFragment.newInstance(userId);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frag_container, mFragment, FRAGMENT_TAG_TRENDS_SETTINGS)
                        .commit();
            }

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.S_Customize_Trends));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
