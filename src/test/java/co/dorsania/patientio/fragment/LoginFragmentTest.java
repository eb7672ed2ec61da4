/*
 * Fills the login screen's two fields and presses the button, then checks the result. Correct
 * credentials start the launcher and store the user id in Core.settings(); a wrong password shows
 * the error text in a dialog and stores no user. A third test checks that the button stays
 * disabled until both fields hold text.
 */
package co.dorsania.patientio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.LauncherActivity;
import co.dorsania.patientio.activity.LoginActivity;
import co.dorsania.patientio.provider.data.Core;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginFragmentTest extends AppTestSupport {

    /**
     * Returns the activity so a test can read the intent it started next.
     */
    private LoginActivity logInOnScreen(String userName, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_edittext)).setText(userName);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void patientLogsInAndLands() throws Exception {
        LoginActivity activity = logInOnScreen("pat@example.com", "Patient#2026");
        Intent next = nextStarted(activity);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("patient-1", Core.settings().getLoggedInUserId().get());
    }

    @Test
    public void wrongPasswordShowsTheMappedError() throws Exception {
        logInOnScreen("pat@example.com", "not-it");
        // The exact wording is asserted, so any change to the message shown for a rejected
        // password fails this test.
        assertEquals("The user name or password is incorrect.", shownDialogMessage());
        assertFalse(Core.settings().getLoggedInUserId().isPresent());
    }

    @Test
    public void loginWaitsForBothFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_edittext)).setText("pat@example.com");
        // With only the user name filled in, the button must still be off.
        assertFalse(activity.findViewById(R.id.login_button).isEnabled());
        ((EditText) activity.findViewById(R.id.password_edittext)).setText("x");
        // A single-character password is enough to enable it, so only emptiness is checked, not
        // length.
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
    }
}
