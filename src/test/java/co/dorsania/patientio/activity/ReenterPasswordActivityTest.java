/*
 * Exercises the lock screen shown after the app stood idle: a right password unlocks it, and wrong
 * passwords count down stored attempts until the log-in data is wiped. Each test starts logged in
 * with remember-me on, 3 attempts left and the re-enter flag raised, as the auto-logout service
 * leaves things. The last test leaves the home screen and runs `AutoLogoutService` on a virtual
 * clock until the flag is raised again. It then checks that resuming the home leads back to the
 * lock screen.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.service.AutoLogoutService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

public class ReenterPasswordActivityTest extends AppTestSupport {

    @Before
    public void idleWithRememberMe() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        // set once the app's first logged-out state has cleared the settings, as the log-in screen does
        Core.settings().setRememberMe(true);
        // what the auto-logout service does once the app stood idle long enough
        Core.settings().setReenterPasswordAttempts(3);
        // This flag is what makes screens send the user to `ReenterPasswordActivity`.
        Core.settings().setShowReenterPassword(true);
    }

    /**
     * Each call builds a fresh lock screen, types the password and presses log-in, so attempts
     * count across calls through the stored settings.
     */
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
        // A right password must clear the flag so the app is no longer locked.
        assertFalse(Core.settings().getShowReenterPassword().get());
    }

    @Test
    public void wrongPasswordIsRefusedUntilTheAttemptsRunOut() throws Exception {
        assertFalse(enter("wrong").isFinishing());
        // One wrong try takes the stored attempts from 3 to 2.
        assertEquals(2, (int) Core.settings().getReenterPasswordAttempts().get());
        enter("wrong");
        enter("wrong");
        // The second and third wrong tries use up the attempts, after which the stored log-in data
        // must be gone.
        idleUntil(() -> !LoginStateManager.hasLoginData());
    }

    @Test
    public void afterTheRightPasswordLeavingTheAppLocksItAgain() throws Exception {
        ActivityController<PatientActivity> home = openPatientHome();
        // With the flag raised, opening the patient home must first start the lock screen.
        assertEquals(ReenterPasswordActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
        assertTrue(enter("Patient#2026").isFinishing());

        TestScheduler clock = new TestScheduler();
        // The computation scheduler is swapped for a `TestScheduler`, so the service's wait only
        // runs out as the test advances time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            home.pause();
            Intent started;
            // Started services are drained in order until the auto-logout one appears; `null`
            // means the queue emptied without it, and the assertion below fails.
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (started != null && !AutoLogoutService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull("leaving the app starts the auto-logout wait", started);
            // The service is created and given one start command, with flags 0 and start id 1.
            Robolectric.buildService(AutoLogoutService.class, started).create().startCommand(0, 1);
            // Each check moves the virtual clock a minute, so the wait ends after however many
            // minutes the service needs; an unset flag reads as false.
            idleUntil(() -> {
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return Core.settings().getShowReenterPassword().or(false);
            });
        } finally {
            // The hooks are reset in `finally` so later tests get the real schedulers even if this
            // one fails.
            RxJavaHooks.reset();
        }
        home.resume();
        assertEquals(ReenterPasswordActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
    }
}
