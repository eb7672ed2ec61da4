/*
 * Tests the Change Password screen opened from the patient's profile tab. A valid change is stored
 * on the Patients record and then works for a fresh login. A wrong current password, a mismatch or
 * a too-short new password each leave the stored password unchanged and show a message in the
 * latest dialog. Each submission fills the three fields and selects the menu's save item.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ChangePasswordTest extends AppTestSupport {

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        ChangePasswordActivity change = openChangePassword();
        submit(change, "Patient#2026", "Recovery#2027", "Recovery#2027");
        idleUntil(change::isFinishing);
        assertEquals("Recovery#2027", mServer.find("Patients", "patient-1").get("Password").getAsString());
        // Logging out and waiting for LOGGED_OUT makes the final logIn a real new login with the
        // new password; it idles until LOGGED_IN or times out.
        Core.loginstate().logout();
        idleUntil(() -> Core.loginstate().getLoginState().getLastValue().orNull() == LoginStateManager.LoginState.LOGGED_OUT);
        logIn("pat@example.com", "Recovery#2027");
    }

    @Test
    public void aWrongCurrentPasswordIsRefused() throws Exception {
        ChangePasswordActivity change = openChangePassword();
        submit(change, "Guess#2026", "Recovery#2027", "Recovery#2027");
        idleUntil(() -> findText(childDialogText(change), change.getString(R.string.S_Current_Password_Invalid)) != null);
        assertEquals("Patient#2026", mServer.find("Patients", "patient-1").get("Password").getAsString());
    }

    @Test
    public void aShortOrMismatchedNewPasswordIsRefusedBeforeSending() throws Exception {
        ChangePasswordActivity change = openChangePassword();
        // Both refusals happen on the same open screen: first a mismatch between long passwords,
        // then a short password that matches.
        submit(change, "Patient#2026", "Recovery#2027", "Recovery#2028");
        idleUntil(() -> findText(childDialogText(change), change.getString(R.string.S_Passwords_do_not_match)) != null);
        submit(change, "Patient#2026", "ab", "ab");
        idleUntil(() -> findText(childDialogText(change), change.getString(R.string.S_Password_too_short)) != null);
        // The stored password must be unchanged after both refusals.
        assertEquals("Patient#2026", mServer.find("Patients", "patient-1").get("Password").getAsString());
    }

    /**
     * Gives findText the latest dialog's decor view to search. With no dialog yet, it returns a
     * bare, childless view, so the search finds nothing and the wait goes on instead of throwing.
     */
    private static android.view.View childDialogText(ChangePasswordActivity change) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? new android.view.View(change) : dialog.getWindow().getDecorView();
    }

    /** The patient opens Change Password from their profile tab. */
    private static ChangePasswordActivity openChangePassword() throws Exception {
        return Robolectric.buildActivity(ChangePasswordActivity.class, tapProfileRow(openPatientHome().get(), R.string.S_Change_Password)).setup().get();
    }

    private static void submit(ChangePasswordActivity change, String current, String next, String verify) {
        ((EditText) change.findViewById(R.id.current_password_edittext)).setText(current);
        ((EditText) change.findViewById(R.id.new_password_edittext)).setText(next);
        ((EditText) change.findViewById(R.id.confirm_password_edittext)).setText(verify);
        // Acts as a tap on the save action after the fields are filled.
        change.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
    }
}
