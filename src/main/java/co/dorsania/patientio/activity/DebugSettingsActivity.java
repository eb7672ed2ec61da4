/*
 * Shows DebugSettingsFragmentMaterial under the settings title with an up button, adding the
 * fragment only on first creation.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.DebugSettingsFragmentMaterial;

/**
 * Hosts the debug settings: server, distributor, sponsor and the other developer switches.
 */
public class DebugSettingsActivity extends BaseActivity {

    private static final String FTAG_DEBUG_SETTINGS = "FTAG_DEBUG_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Settings);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DebugSettingsFragmentMaterial.newInstance(), FTAG_DEBUG_SETTINGS)
                    .commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Overrides the BaseActivity check to report that this screen needs no logged-in user.
     */
    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }
}
