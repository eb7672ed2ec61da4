/*
 * Runs the SDK Session against a local BackendServer, started before each test and stopped after
 * it, without the app's test support. One test logs in with a password and checks the token's user
 * id, role, distributor and sponsor ids, then fetches the patient's own record. The other expects
 * a wrong password to fail with HTTP 400 and an invalid_grant error body. Both read their results
 * through await, which runs the main looper.
 */
package co.dorsania.patientio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.dorsania.patientio.sdk.auth.PasswordAuthProvider;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.server.model.ErrorModel;
import co.dorsania.patientio.sdk.server.model.RetrofitException;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.observers.TestSubscriber;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest {

    private BackendServer mServer;
    private Session mSession;

    @Before
    public void setUp() throws Exception {
        mServer = new BackendServer();
        mServer.start(0);
        // The server's URL is passed for both addresses the Session takes. dist-1 is the same
        // value the login test later expects as the token's first distributor id.
        mSession = new Session(RuntimeEnvironment.getApplication(), mServer.getUrl(), mServer.getUrl(), "dist-1");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Subscribes and runs the main looper, where the session delivers, until the stream ends. */
    private static <T> TestSubscriber<T> await(Observable<T> observable) throws InterruptedException {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        // take(1) ends the stream after its first value, so a stream that keeps emitting still
        // completes here.
        observable.take(1).subscribe(subscriber);
        // The loop stops on completion, on an error, or after 20 seconds. On timeout the
        // subscriber comes back with no events, and the caller's assertions fail.
        long deadline = System.currentTimeMillis() + 20000;
        while (subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty()
                && System.currentTimeMillis() < deadline) {
            // Each round idles the main looper to run the callbacks the session posts there, then
            // sleeps 10 ms before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return subscriber;
    }

    @Test
    public void patientLogsInAndFetchesOwnRecord() throws Exception {
        TestSubscriber<SessionToken> login = await(
                mSession.login(new PasswordAuthProvider("pat@example.com", "Patient#2026")).asObservable());
        login.assertNoErrors();
        SessionToken token = login.getOnNextEvents().get(0);
        assertEquals("patient-1", token.getUserId());
        assertTrue(token.getRoles().contains(SessionToken.Role.PATIENT));
        assertEquals("dist-1", token.getDistributorIds().get(0));
        assertEquals("sponsor-1", token.getSponsorIds().get(0));

        TestSubscriber<User> patient = await(mSession.fetchPatientWithId(token.getUserId()));
        patient.assertNoErrors();
        assertEquals("Rivers", patient.getOnNextEvents().get(0).getLastName());
    }

    @Test
    public void wrongPasswordIsRefusedAsInvalidGrant() throws Exception {
        TestSubscriber<SessionToken> login = await(
                mSession.login(new PasswordAuthProvider("pat@example.com", "wrong")).asObservable());
        assertEquals(1, login.getOnErrorEvents().size());
        Throwable error = login.getOnErrorEvents().get(0);
        // The error must be an HTTP 400. It is then cast to RetrofitException so its body can be
        // parsed as ErrorModel.
        assertTrue(ThrowableUtils.throwableIsHttpCode(error, 400));
        assertEquals("invalid_grant", ((RetrofitException) error).getErrorBodyAs(ErrorModel.class).getError());
    }
}
