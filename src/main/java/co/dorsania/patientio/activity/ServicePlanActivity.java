/*
 * Shows the service plan screen for one patient. The sponsor, patient and profile definition ids
 * come from the launch intent. When all three are present, a ServicePlanFragment built from them
 * is added to the root container; if any is null or empty, the activity finishes.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ServicePlanFragment;
import co.dorsania.patientio.util.ArgUtils;

public class ServicePlanActivity extends BaseActivity {
    private static final String FTAG_SERVICE_PLAN="FTAG_SERVICE_PLAN";
    
	private String mSponsorId;
    private String mPatientId;
	private String mPatientProfileDefinitionId;
	
	/**
	 * Chains ArgUtils calls that each take and return the intent, adding the sponsor id, then the
	 * patient id, then the profile definition id.
	 */
	public static Intent generateIntent(final Context fromContext, 
                                        final String sponsorId, 
                                        final String patientId, 
                                        final String patientProfileDefinitionId) {
		final Intent newIntent=new Intent(fromContext, ServicePlanActivity.class);

		return ArgUtils.addPatientProfileDefinitionId(
                ArgUtils.addPatientId(ArgUtils.addSponsorId(newIntent, sponsorId), patientId),
                patientProfileDefinitionId);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_service_plan);

        // The title and up arrow are set only when an action bar exists.
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getString(R.string.S_Service_Profile));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent=getIntent();

        mPatientId=ArgUtils.getPatientId(intent).orNull();
        mSponsorId = ArgUtils.getSponsorId(intent).orNull();
        mPatientProfileDefinitionId=ArgUtils.getPatientProfileDefinitionId(intent).orNull();

        // TextUtils.isEmpty treats null as empty, so a missing or empty id ends the activity
        // without adding a fragment.
        if (TextUtils.isEmpty(mPatientId)
                || TextUtils.isEmpty(mSponsorId)
                || TextUtils.isEmpty(mPatientProfileDefinitionId)) {
            finish();
        } else {
            // On recreation the fragment manager restores the fragment, so it is added only on a
            // first start; adding it again would put a second copy in the container.
            if (savedInstanceState==null) {
                final FragmentManager fm=getSupportFragmentManager();
                final FragmentTransaction ft=fm.beginTransaction();
                final Fragment frag=ServicePlanFragment.newInstance(mSponsorId, mPatientId, mPatientProfileDefinitionId);

                ft.add(R.id.root_container, frag, FTAG_SERVICE_PLAN);

                ft.commit();
            }
        }
	}
}
