/*
 * Shows the service plan details for one patient's profile definition instance. generateIntent
 * puts a patient id and that instance on the Intent through ArgUtils, and onCreate reads both
 * back. If either is missing the screen closes; otherwise, on first creation only, it titles the
 * action bar and hosts a ServicePlanInfoFragment built from the same two values.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ServicePlanInfoFragment;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;
import co.dorsania.patientio.util.ArgUtils;

public class ServicePlanInfoActivity extends BaseActivity {
    /**
     * Tag under which the hosted fragment is registered with the fragment manager.
     */
    private static final String FTAG_SERVICE_PLAN_INFO = "FTAG_SERVICE_PLAN_INFO";

    //region Static Initializers
    public static Intent generateIntent(Context fromContext, String patientId, PatientProfileDefinitionInstance patientProfileDefinitionInstance) {
        final Intent i = new Intent(fromContext, ServicePlanInfoActivity.class);
        // The Intent returned by addPatientId is passed straight to
        // addPatientProfileDefinitionInstance, so onCreate can read both values from the one
        // Intent.
        return ArgUtils.addPatientProfileDefinitionInstance(ArgUtils.addPatientId(i, patientId), patientProfileDefinitionInstance);
    }
    //endregion

    private String mPatientId;
    private PatientProfileDefinitionInstance mPatientProfileDefinitionInstance;

    //region Lifecycle
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_plan_info);
        mPatientId = ArgUtils.getPatientId(getIntent()).orNull();
        mPatientProfileDefinitionInstance = ArgUtils.getPatientProfileDefinitionInstance(getIntent()).orNull();

        // An empty or null patient id, or an absent instance, leaves nothing to build the fragment
        // from, so the screen closes at once.
        if (TextUtils.isEmpty(mPatientId) || mPatientProfileDefinitionInstance == null) {
            finish();
        } else {
            // On recreation the fragment manager restores the fragment under its tag, so adding it
            // again would stack a second copy. The title and up button are also set only on this
            // first-creation path.
            if (savedInstanceState == null) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mPatientProfileDefinitionInstance.getTitle());
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }

                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.root_container,
                        ServicePlanInfoFragment.newInstance(mPatientId, mPatientProfileDefinitionInstance),
                        FTAG_SERVICE_PLAN_INFO);
                ft.commit();
            }

        }
    }
    //endregion
}
