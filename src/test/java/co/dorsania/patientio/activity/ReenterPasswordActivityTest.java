package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReenterPasswordActivityTest extends AppTestSupport {

    @Before
    public void idleWithRememberMe() throws Exception {
        Core.settings().setRememberMe(true);
        logIn("pat@example.com", "Patient#2026");
        // what the auto-logout service does once the app stood idle long enough
        Core.settings().setReenterPasswordAttempts(3);
        Core.settings().setShowReenterPassword(true);
    }

    private ReenterPasswordActivity enter(String password) {
        ReenterPasswordActivity activity = Robolectric.buildActivity(ReenterPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void rightPasswordResumes() {
        ReenterPasswordActivity activity = enter("Patient#2026");
        assertTrue(activity.isFinishing());
        assertFalse(Core.settings().getShowReenterPassword().get());
    }

    @Test
    public void wrongPasswordIsRefusedUntilTheAttemptsRunOut() throws Exception {
        assertFalse(enter("wrong").isFinishing());
        assertEquals(2, (int) Core.settings().getReenterPasswordAttempts().get());
        enter("wrong");
        enter("wrong");
        idleUntil(() -> !LoginStateManager.hasLoginData());
    }
}
