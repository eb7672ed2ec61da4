/*
 * Checks where the launcher sends each kind of start: logged out, logged in as a patient or logged
 * in as a caregiver. Each case optionally logs in, builds `LauncherActivity` and reads the class
 * named by the first activity it starts.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.app.PatientIOApplication;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherActivityTest extends AppTestSupport {

    /**
     * A null user name skips the log-in, so the launcher sees a logged-out app.
     */
    private String landingAfterLogin(String userName, String password) throws Exception {
        if (userName != null) {
            logIn(userName, password);
        }
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = nextStarted(activity);
        return next.getComponent().getClassName();
    }

    @Test
    public void loggedOutStartGoesToWelcome() throws Exception {
        // Confirms the test runs under the app's own `Application` class, which the launcher's
        // routing is exercised with.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PatientIOApplication);
        assertEquals(WelcomeActivity.class.getName(), landingAfterLogin(null, null));
    }

    @Test
    public void patientLandsOnPatientHome() throws Exception {
        assertEquals(PatientActivity.class.getName(), landingAfterLogin("pat@example.com", "Patient#2026"));
    }

    @Test
    public void caregiverLandsOnPatientPicker() throws Exception {
        assertEquals(SelectPatientActivity.class.getName(), landingAfterLogin("nurse@example.com", "Nurse#2026"));
    }
}
