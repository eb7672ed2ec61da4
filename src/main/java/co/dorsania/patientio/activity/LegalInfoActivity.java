/*
 * Shows LegalInfoFragment for the user id that generateIntent stores as the patient id, with an up
 * button.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.LegalInfoFragment;
import co.dorsania.patientio.util.ArgUtils;

/**
 * Hosts the list of legal pages.
 */
public class LegalInfoActivity extends BaseActivity {

    private static final String FTAG_LEGAL = "FTAG_LEGAL";

    public static Intent generateIntent(Context fromContext, String userId) {
        return ArgUtils.addPatientId(new Intent(fromContext, LegalInfoActivity.class), userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Legal);
        // Recreation reuses the fragment the manager restored, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, LegalInfoFragment.newInstance(ArgUtils.getPatientId(getIntent()).orNull()), FTAG_LEGAL)
                    .commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
