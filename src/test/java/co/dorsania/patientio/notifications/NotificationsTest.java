/*
 * Feeds push bundles to the app's NotificationHandler and checks what the Android notification
 * manager then holds, read through its Robolectric shadow. The pushes covered are raw messages,
 * daily task alerts with and without one notification per task, and incoming video calls that are
 * ignored, answered or ended. Notifications are looked up by id, with call notifications under the
 * hash of their room id. The screen each one opens is read as the last intent of its pending
 * intent. Further tests cover pushes for another user or after logout, push registration after a
 * token refresh, and the auto-logout service started when the home screen pauses.
 */
package co.dorsania.patientio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.activity.LauncherActivity;
import co.dorsania.patientio.activity.PatientActivity;
import co.dorsania.patientio.activity.TaskDetailsActivity;
import co.dorsania.patientio.activity.VideoViewActivity;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.receivers.IgnoreCallReceiver;
import co.dorsania.patientio.service.AutoLogoutService;
import co.dorsania.patientio.service.MyInstanceIDService;
import co.dorsania.patientio.service.NotificationDirectoryService;
import co.dorsania.patientio.service.RegistrationIntentService;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

public class NotificationsTest extends AppTestSupport {

    /**
     * Set before each test from the application, so every helper reads the same shadowed manager.
     */
    private android.app.NotificationManager mNotifications;

    @Before
    public void watchTheNotifications() {
        mNotifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
    }

    @Test
    public void aRawPushOpensTheAppAndItsDismissalIsRecorded() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        receive(NotificationManager.NotificationHandler.generateBaseNotificationBundle("Your care plan was updated.", "patient-1", NotificationManager.PUSH_TYPE_RAW, false));
        Notification raw = posted(NotificationManager.NotificationHandler.NOTIFICATION_ID_RAW);
        assertEquals("Your care plan was updated.", raw.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LauncherActivity.class.getName(), opened(raw.contentIntent).getComponent().getClassName());
        // The active notification directory marks the raw id as shown, and the dismissal below
        // must clear that mark.
        assertTrue(Core.settings().getActiveNotificationDirectory().get().getNotificationIdActive(NotificationManager.NotificationHandler.NOTIFICATION_ID_RAW));

        // The delete intent is not fired. Its saved intent is read and given to
        // NotificationDirectoryService by hand, which drives the same service a swipe-away would
        // start.
        Intent dismissed = shadowOf(raw.deleteIntent).getSavedIntent();
        assertEquals(NotificationDirectoryService.class.getName(), dismissed.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(NotificationDirectoryService.class, dismissed).create().startCommand(0, 1);
        idleUntil(() -> !Core.settings().getActiveNotificationDirectory().get().getNotificationIdActive(NotificationManager.NotificationHandler.NOTIFICATION_ID_RAW));
    }

    @Test
    public void aTaskAlertCountsTheDaysOpenTasksAndOpensTheCarePlan() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        receive(NotificationManager.NotificationHandler.generateBaseNotificationBundle("You have tasks to complete today!", "patient-1", NotificationManager.PUSH_TYPE_TASK_ALERT, false));
        Notification alert = posted(NotificationManager.NotificationHandler.NOTIFICATION_ID_TASK_ALERT);
        // The count of 3 comes from the open tasks the server holds for the patient that day.
        assertEquals("Pat Rivers has 3 tasks to do today", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PatientActivity.class.getName(), opened(alert.contentIntent).getComponent().getClassName());
    }

    @Test
    public void withHealthDataShownEachOpenTaskGetsItsOwnNotificationUnderASummary() throws Exception {
        JsonObject settings = new JsonObject();
        settings.addProperty("ShowHealthDataInNotifications", true);
        // ShowHealthDataInNotifications is set in the patient's stored settings before login,
        // which switches the alert to one notification per task.
        mServer.find("Patients", "patient-1").add("Settings", settings);
        logIn("pat@example.com", "Patient#2026");
        receive(NotificationManager.NotificationHandler.generateBaseNotificationBundle("You have tasks to complete today!", "patient-1", NotificationManager.PUSH_TYPE_TASK_ALERT, false));
        // three tasks, and the summary in the task alert's place
        idleUntil(() -> shadowOf(mNotifications).size() == 4);
        Notification summary = posted(NotificationManager.NotificationHandler.NOTIFICATION_ID_TASK_ALERT);
        // The notification posted under the task alert's id must carry the group-summary flag.
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        java.util.Set<String> screens = new java.util.TreeSet<>();
        for (Notification task : shadowOf(mNotifications).getAllNotifications()) {
            assertEquals(NotificationManager.NotificationHandler.GROUP_TASKS, task.getGroup());
            // The summary is skipped, so only task notifications add screens. The TreeSet sorts
            // them and drops duplicates, so the expected string lists each kind of screen once.
            if (task != summary) {
                screens.add(opened(task.contentIntent).getComponent().getShortClassName());
            }
        }
        // the appointment reminder opens the appointment form, the other tasks their details
        assertEquals("[.activity.AppointmentAddEditActivity, .activity.TaskDetailsActivity]", screens.toString());
    }

    @Test
    public void aCallRingsUntilItIsIgnoredOrEnded() throws Exception {
        JsonObject room = ringingCall("room-9");
        // Calls are posted under roomId.hashCode(), so each room has its own notification id and
        // can be looked up or cleared on its own.
        Notification call = posted("room-9".hashCode());
        // actions[1] is the answer action and opens the video screen; actions[0], checked next,
        // goes to IgnoreCallReceiver.
        assertEquals(VideoViewActivity.class.getName(), opened(call.actions[1].actionIntent).getComponent().getClassName());
        Intent ignore = shadowOf(call.actions[0].actionIntent).getSavedIntent();
        assertEquals(IgnoreCallReceiver.class.getName(), ignore.getComponent().getClassName());
        // The receiver is called directly with the saved intent, not through a sent broadcast.
        new IgnoreCallReceiver().onReceive(RuntimeEnvironment.getApplication(), ignore);
        assertNull(shadowOf(mNotifications).getNotification("room-9".hashCode()));
        // Ignoring a call writes RejectedByRecipient as the EndReason on the same room object the
        // server holds.
        idleUntil(() -> room.has("EndReason") && "RejectedByRecipient".equals(room.get("EndReason").getAsString()));

        receive(callBundle(NotificationManager.PUSH_TYPE_VIDEO_RECEIVE, "room-10"));
        posted("room-10".hashCode());
        // An end push for a ringing room must clear its notification without any user action.
        receive(callBundle(NotificationManager.PUSH_TYPE_VIDEO_END, "room-10"));
        idleUntil(() -> shadowOf(mNotifications).getNotification("room-10".hashCode()) == null);
    }

    @Test
    public void answeringACallAcceptsItAndTakesItsNotificationAway() throws Exception {
        JsonObject room = ringingCall("room-7");
        // Building the video activity from the answer intent acts as the patient tapping answer.
        // Its State must then become Accepted and the ringing notification must go.
        Robolectric.buildActivity(VideoViewActivity.class, opened(posted("room-7".hashCode()).actions[1].actionIntent)).setup();
        idleUntil(() -> "Accepted".equals(room.get("State").getAsString()));
        assertNull(shadowOf(mNotifications).getNotification("room-7".hashCode()));
    }

    @Test
    public void aPushForAnotherUserOrALoggedOutOneShowsNothing() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        receive(NotificationManager.NotificationHandler.generateBaseNotificationBundle("Not for Pat.", "patient-2", NotificationManager.PUSH_TYPE_RAW, false));
        Core.loginstate().logout();
        idleUntil(() -> Core.loginstate().getLoginState().getLastValue().orNull() == LoginStateManager.LoginState.LOGGED_OUT);
        receive(NotificationManager.NotificationHandler.generateBaseNotificationBundle("Logged out.", "patient-1", NotificationManager.PUSH_TYPE_RAW, false));
        // There is nothing posted to wait for, so twenty passes of idleUntil with an always-true
        // condition take the place of a wait before the count is checked.
        for (int i = 0; i < 20; i++) {
            idleUntil(() -> true);
        }
        // Neither the push addressed to patient-2 nor the one sent after logout may post anything.
        assertEquals(0, shadowOf(mNotifications).size());
    }

    @Test
    public void withoutPlayServicesNothingRegistersUntilTheTokenRefreshes() throws Exception {
        // Opening the home screen alone must not start RegistrationIntentService, and
        // startedServices drains every started intent to check this.
        openPatientHome();
        assertFalse(startedServices().contains(RegistrationIntentService.class.getName()));

        // onTokenRefresh must start RegistrationIntentService, which is taken as the next started
        // service.
        Robolectric.buildService(MyInstanceIDService.class).create().get().onTokenRefresh();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Registration counts as done once the default shared preferences hold a registrationID.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("registrationID", null) != null);

        // pushes now reach the app's handler
        NotificationsManager.deliver(RuntimeEnvironment.getApplication(), NotificationManager.NotificationHandler.generateBaseNotificationBundle(
                "Your care plan was updated.", "patient-1", NotificationManager.PUSH_TYPE_RAW, false));
        // The raw notification appearing shows the push reached the handler through the library's
        // deliver call, not a direct onReceive.
        posted(NotificationManager.NotificationHandler.NOTIFICATION_ID_RAW);
    }

    @Test
    public void leavingTheAppEndsTheSessionUnlessThePatientComesBackInTime() throws Exception {
        ActivityController<PatientActivity> home = openPatientHome();
        // The TestScheduler replaces the computation scheduler, so the logout delay only moves
        // when the test advances it. The finally block resets the hooks so later tests get the
        // real schedulers back.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            home.pause();
            // Pausing the home screen starts AutoLogoutService, which is read here as the next
            // started service.
            Intent autoLogout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(AutoLogoutService.class.getName(), autoLogout.getComponent().getClassName());
            // Resuming before the service runs means the service must stop itself with the patient
            // still logged in.
            home.resume();
            ServiceController<AutoLogoutService> returned = Robolectric.buildService(AutoLogoutService.class, autoLogout).create().startCommand(0, 1);
            idleUntil(() -> shadowOf(returned.get()).isStoppedBySelf());
            assertEquals(LoginStateManager.LoginState.LOGGED_IN, Core.loginstate().getLoginState().getLastValue().get());

            // A second pause with no resume leaves the service nothing to cancel, so the session
            // must end.
            home.pause();
            Robolectric.buildService(AutoLogoutService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // Each check moves the test clock on one minute, so the wait ends after as many
            // minutes as the logout delay needs.
            idleUntil(() -> {
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return Core.loginstate().getLoginState().getLastValue().orNull() == LoginStateManager.LoginState.LOGGED_OUT;
            });
        } finally {
            RxJavaHooks.reset();
        }
    }

    private static List<String> startedServices() {
        List<String> started = new java.util.ArrayList<>();
        // Robolectric's getNextStartedService removes each intent it returns, so the loop empties
        // the queue until it gets null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static void receive(Bundle push) {
        // Each push goes to a new handler, called directly with the application context.
        new NotificationManager.NotificationHandler().onReceive(RuntimeEnvironment.getApplication(), push);
    }

    /** The logged-in patient's device gets the push of the organisation's call in this room, which the stand-in holds. */
    private JsonObject ringingCall(String roomId) throws Exception {
        logIn("pat@example.com", "Patient#2026");
        JsonObject room = new JsonObject();
        room.addProperty("Id", roomId);
        room.addProperty("State", "Calling");
        // The room is added to the server's VideoCalls records, so changes the app makes can be
        // read on the returned object.
        mServer.records("VideoCalls").add(room);
        receive(callBundle(NotificationManager.PUSH_TYPE_VIDEO_RECEIVE, roomId));
        return room;
    }

    /** A call push from the organisation to the patient, with the keys the push service sends. */
    private static Bundle callBundle(String type, String roomId) {
        // The message is null because call pushes carry the room and the two parties instead of
        // text.
        Bundle push = NotificationManager.NotificationHandler.generateBaseNotificationBundle(null, "patient-1", type, false);
        push.putString("roomId", roomId);
        push.putString("sId", "org-1");
        // The sender is the organisation org-1 and the recipient is patient-1, each with its party
        // type.
        push.putString("sType", NotificationManager.NotificationHandler.MESSAGING_PARTY_TYPE_ORG);
        push.putString("rId", "patient-1");
        push.putString("rType", NotificationManager.NotificationHandler.MESSAGING_PARTY_TYPE_PATIENT);
        return push;
    }

    private Notification posted(int id) throws Exception {
        // The notification is fetched again after the wait, once the id has been posted.
        idleUntil(() -> shadowOf(mNotifications).getNotification(id) != null);
        return shadowOf(mNotifications).getNotification(id);
    }

    /** The screen a notification's intent opens: the top of its back stack. */
    private static Intent opened(PendingIntent pending) {
        // The saved intents follow back stack order, so the last one is the screen shown on top.
        // For a stack of home then details, details is returned.
        List<Intent> stack = java.util.Arrays.asList(shadowOf(pending).getSavedIntents());
        return stack.get(stack.size() - 1);
    }
}
