package co.dorsania.patientio.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Switch;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ServerSettingsTest extends AppTestSupport {

    @Test
    public void thePatientsEmailRemindersAreSavedAndReadBack() throws Exception {
        PatientActivity home = openPatientHome().get();
        PatientServerSettingsActivity settings = openSettings(home);
        Switch reminders = (Switch) settings.findViewById(R.id.email_reminders_switch);
        assertFalse(reminders.isChecked());
        reminders.setChecked(true);
        settings.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_notification_settings_done));
        idleUntil(() -> mServer.find("Patients", "patient-1").has("Settings")
                && mServer.find("Patients", "patient-1").getAsJsonObject("Settings").get("SendEmailReminders").getAsBoolean());

        Core.data().getUser("patient-1").refreshData(false);
        PatientServerSettingsActivity again = openSettings(openPatientHome().get());
        idleUntil(() -> ((Switch) again.findViewById(R.id.email_reminders_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.email_reminders_switch)).isChecked());
    }

    /** The patient opens Notifications from their profile tab. */
    private static PatientServerSettingsActivity openSettings(PatientActivity home) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        tapListRow(home, home.getString(R.string.S_Notifications));
        PatientServerSettingsActivity settings = Robolectric.buildActivity(PatientServerSettingsActivity.class, nextStarted(home)).setup().get();
        idleUntil(() -> settings.findViewById(R.id.email_reminders_switch) != null);
        return settings;
    }
}
