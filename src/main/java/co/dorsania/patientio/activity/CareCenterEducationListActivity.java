/*
 * Shows the education list of one patient under a title chosen by the caller, optionally narrowed
 * by a category id and a care plan id. createIntent stores these values in the intent, and
 * onCreate passes them to CareCenterEducationListFragment.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.dorsania.patientio.fragment.carecenter.CareCenterEducationListFragment;
import co.dorsania.patientio.util.ArgUtils;

import com.google.common.base.Optional;

/**
 * Hosts the education content of a patient, filtered to one category or one care plan.
 */
public class CareCenterEducationListActivity extends BaseActivity {

    private static final String FTAG_EDUCATION = "FTAG_EDUCATION";

    public static Intent createIntent(Context fromContext, String title, String patientId, String categoryId, String carePlanId) {
        Intent intent = ArgUtils.addPatientId(new Intent(fromContext, CareCenterEducationListActivity.class), patientId);
        ArgUtils.addTitle(intent, title);
        // A null category or care plan is left out of the intent, so the fragment later receives
        // an absent Optional instead of null.
        if (categoryId != null) {
            ArgUtils.addCategoryId(intent, categoryId);
        }
        if (carePlanId != null) {
            ArgUtils.addCareplanId(intent, carePlanId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title leaves the title empty.
        setTitle(ArgUtils.getTitle(getIntent()).or(""));
        if (savedInstanceState == null) {
            // Both filters are passed as Optionals, and either, both or neither may be present;
            // the patient id, in contrast, is unwrapped to null.
            Optional<String> categoryId = ArgUtils.getCategoryId(getIntent());
            Optional<String> carePlanId = ArgUtils.getCareplanId(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CareCenterEducationListFragment.newInstance(
                            ArgUtils.getPatientId(getIntent()).orNull(), categoryId, carePlanId), FTAG_EDUCATION)
                    .commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
