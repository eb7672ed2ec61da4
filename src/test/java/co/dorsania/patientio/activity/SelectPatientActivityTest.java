package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.FilterAllPatientsFragment;
import co.dorsania.patientio.util.ArgUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class SelectPatientActivityTest extends AppTestSupport {

    @Test
    public void caregiverFindsAPatientByLastNameAndOpensThem() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        SelectPatientActivity activity = Robolectric.buildActivity(SelectPatientActivity.class,
                SelectPatientActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_filter_patients) != null
                && activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FilterAllPatientsFragment && f.isResumed()));
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_filter_patients);
        ((SearchView) search.getActionView()).setQuery("riv", true);

        tapText(activity, "Pat Rivers");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.confirm_patient));
        Intent next = nextStarted(activity);
        assertEquals(PatientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("patient-1", ArgUtils.getPatientId(next).get());
    }
}
