/*
 * Checks that notification settings saved from the app reach the fake server and are read back on
 * the next visit. The patient flow uses the profile tab's Notifications row and
 * `PatientServerSettingsActivity`. The caregiver flows use the drawer's Settings, the profile's
 * Notifications or an inbox-settings intent, and `UserServerSettingsActivity`. Each save goes
 * through the done menu item; the server record is checked, the cached user is refreshed and a
 * fresh settings screen must show the saved state.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ActionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class ServerSettingsTest extends AppTestSupport {

    @Test
    public void thePatientsEmailRemindersAreSavedAndReadBack() throws Exception {
        PatientActivity home = openPatientHome().get();
        PatientServerSettingsActivity settings = openSettings(home);
        Switch reminders = (Switch) settings.findViewById(R.id.email_reminders_switch);
        // The seeded patient starts with email reminders off, so turning the switch on is a real
        // change.
        assertFalse(reminders.isChecked());
        reminders.setChecked(true);
        // The done item is sent through `onMenuItemSelected` with the options-panel feature id, as
        // a tap on the action bar item would be.
        settings.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_notification_settings_done));
        // The patient record may have no `Settings` object before the first save, so its presence
        // is checked before the flag is read.
        idleUntil(() -> mServer.find("Patients", "patient-1").has("Settings")
                && mServer.find("Patients", "patient-1").getAsJsonObject("Settings").get("SendEmailReminders").getAsBoolean());

        // The cached patient is refreshed from the server so the second screen shows the saved
        // value, not the one held since the first visit.
        Core.data().getUser("patient-1").refreshData(false);
        PatientServerSettingsActivity again = openSettings(openPatientHome().get());
        idleUntil(() -> ((Switch) again.findViewById(R.id.email_reminders_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.email_reminders_switch)).isChecked());
    }

    @Test
    public void theCaregiversOrganisationEmailsAreSavedAndReadBack() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        UserServerSettingsActivity settings = openCaregiverNotifications();
        ((Switch) settings.findViewById(R.id.org_message_email_reminders_switch)).setChecked(true);
        settings.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_notification_settings_done));
        idleUntil(settings::isFinishing);
        // The setting is stored as a JSON array of channels; turning on email must leave exactly
        // `["Email"]`.
        assertEquals("[\"Email\"]", mServer.find("Users", "user-1").getAsJsonObject("Settings").get("NewOrganizationMessageNotification").toString());

        Core.data().getUser("user-1").refreshData(false);
        UserServerSettingsActivity again = openCaregiverNotifications();
        idleUntil(() -> ((Switch) again.findViewById(R.id.org_message_email_reminders_switch)).isChecked());
    }

    @Test
    public void theCaregiverAllowsPatientMessages() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        // The intent below is built from the nurse's `User`, which is only present once the
        // logged-in user has loaded.
        idleUntil(() -> Core.data().getUser("user-1").getLastValue().isPresent());
        User nurse = Core.data().getUser("user-1").getLastValue().get();
        UserServerSettingsActivity settings = Robolectric.buildActivity(UserServerSettingsActivity.class,
                ActionUtils.actionInboxSettings(RuntimeEnvironment.getApplication(), nurse)).setup().get();
        ((Switch) settings.findViewById(R.id.patient_messages_switch)).setChecked(true);
        settings.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_notification_settings_done));
        idleUntil(settings::isFinishing);
        // Allowing patient messages must store `ByInOrganization` in the nurse's settings.
        assertEquals("ByInOrganization", mServer.find("Users", "user-1").getAsJsonObject("Settings").get("AllowableDirectMessaging").getAsString());
    }

    /** The caregiver opens Settings from the drawer, then Notifications. */
    private static UserServerSettingsActivity openCaregiverNotifications() throws Exception {
        // Starts from the patient picker, the caregiver's landing screen, and follows each started
        // intent to the next screen.
        SelectPatientActivity patients = Robolectric.buildActivity(SelectPatientActivity.class,
                SelectPatientActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
        tapDrawerRow(patients, patients.getString(R.string.S_Settings));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, nextStarted(patients)).setup().get();
        tapListRow(profile, profile.getString(R.string.S_Notifications));
        return Robolectric.buildActivity(UserServerSettingsActivity.class, nextStarted(profile)).setup().get();
    }

    /** The patient opens Notifications from their profile tab. */
    private static PatientServerSettingsActivity openSettings(PatientActivity home) throws Exception {
        // `tapProfileRow` yields the intent the Notifications row started; the switch is waited
        // for because the screen fills in after loading.
        PatientServerSettingsActivity settings = Robolectric.buildActivity(PatientServerSettingsActivity.class, tapProfileRow(home, R.string.S_Notifications)).setup().get();
        idleUntil(() -> settings.findViewById(R.id.email_reminders_switch) != null);
        return settings;
    }
}
