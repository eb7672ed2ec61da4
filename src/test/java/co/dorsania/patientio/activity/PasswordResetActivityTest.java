/*
 * Checks the password-reset screen: the email passed in its intent fills the field, and pressing
 * reset either sends a request the fake server records or shows an error for an unknown address.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordResetActivityTest extends AppTestSupport {

    private PasswordResetActivity requestReset(String email) {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class,
                PasswordResetActivity.generateIntent(org.robolectric.RuntimeEnvironment.getApplication(), email)).setup().get();
        // `generateIntent` must carry the email into the text field before the button is pressed.
        assertEquals(email, ((EditText) activity.findViewById(R.id.email_edittext)).getText().toString());
        activity.findViewById(R.id.reset_button).performClick();
        return activity;
    }

    @Test
    public void resetRequestReachesTheServer() throws Exception {
        PasswordResetActivity activity = requestReset("pat@example.com");
        // The activity finishing marks the end of a successful request, after which the server's
        // record is read.
        idleUntil(activity::isFinishing);
        assertEquals("pat@example.com", mServer.records("PasswordResets").get(0).getAsJsonObject().get("Email").getAsString());
    }

    @Test
    public void unknownEmailIsRefused() throws Exception {
        PasswordResetActivity activity = requestReset("nobody@example.com");
        assertEquals(activity.getString(R.string.S_Invalid_Email), shownDialogMessage());
        // A refused email must leave the server with no reset record at all.
        assertTrue(mServer.records("PasswordResets").size() == 0);
    }
}
