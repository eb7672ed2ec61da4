/*
 * Shows the team member list of one organization of a sponsor. createIntent puts both ids into the
 * intent, and onCreate hands them to CareCenterCareTeamListFragment.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.carecenter.CareCenterCareTeamListFragment;
import co.dorsania.patientio.util.ArgUtils;

/**
 * Hosts the care team of one of the sponsor's organizations.
 */
public class CareCenterCareTeamActivity extends BaseActivity {

    private static final String FTAG_CARE_TEAM = "FTAG_CARE_TEAM";

    public static Intent createIntent(Context fromContext, String sponsorId, String organizationId) {
        Intent intent = ArgUtils.addSponsorId(new Intent(fromContext, CareCenterCareTeamActivity.class), sponsorId);
        ArgUtils.addOrganizationId(intent, organizationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Team_Members);
        // Only on first creation; after recreation the fragment manager restores the list fragment
        // with its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CareCenterCareTeamListFragment.newInstance(
                            ArgUtils.getSponsorId(getIntent()).orNull(), ArgUtils.getOrganizationId(getIntent()).orNull()), FTAG_CARE_TEAM)
                    .commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
