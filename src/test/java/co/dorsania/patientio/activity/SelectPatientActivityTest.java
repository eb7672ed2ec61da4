package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.FilterAllPatientsFragment;
import co.dorsania.patientio.util.ArgUtils;

import java.util.Arrays;
import java.util.List;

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

    @Test
    public void theCaregiversDrawerListsTheirEntriesAndOpensSettings() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        SelectPatientActivity activity = Robolectric.buildActivity(SelectPatientActivity.class,
                SelectPatientActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
        idleUntil(() -> drawerRows(activity).contains(activity.getString(R.string.S_Inbox)));
        List<String> rows = drawerRows(activity);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(activity.getString(R.string.S_My_Population),
                activity.getString(R.string.S_Invite_Patient), activity.getString(R.string.S_Settings))));
        assertFalse(rows.contains(activity.getString(R.string.S_My_Care)));
        tapDrawerRow(activity, activity.getString(R.string.S_Settings));
        assertEquals(UserProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
