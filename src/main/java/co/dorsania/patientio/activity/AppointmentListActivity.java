/*
 * Shows the appointment list for one patient, whose id comes from the intent built by
 * createIntent, and closes at once when no id was passed.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.AppointmentListFragmentMaterial;
import co.dorsania.patientio.util.ArgUtils;

public class AppointmentListActivity extends BaseActivity {

  public static Intent createIntent(Context fromContext, String patientId) {
    Intent intent = new Intent(fromContext, AppointmentListActivity.class);
    ArgUtils.addPatientId(intent, patientId);
    return intent;
  }
  private static final String FTAG_APPOINTMENT_LIST = "FTAG_APPOINTMENT_LIST";
  private String mUserId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_appointment_list);

    if (getSupportActionBar()!=null) {
      getSupportActionBar().setTitle(getString(R.string.S_Appointments));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    mUserId = ArgUtils.getPatientId(getIntent()).orNull();
    // Without a patient id there is nothing to list, so the activity finishes before adding any
    // fragment.
    if (TextUtils.isEmpty(mUserId)) {
      finish();
    } else {
      if (savedInstanceState==null) { // attach fragment only on a fresh start
        final FragmentManager fragment_manager = getSupportFragmentManager();
        final FragmentTransaction ft = fragment_manager.beginTransaction();
        // On recreation the fragment manager restores this tagged fragment in root_container on
        // its own, which is why the add is skipped then.
        ft.add(R.id.root_container, AppointmentListFragmentMaterial.newInstance(mUserId), FTAG_APPOINTMENT_LIST);
        ft.commit();
      }
    }
  }
}
