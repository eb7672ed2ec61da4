/*
 * Drives the debug settings screen as a user would and checks what its choices change in the app's
 * shared state. A shared helper finds a settings row by its title and picks the first entry of the
 * dialog that row opens. One test seeds stale server and distributor values, then makes both
 * choices and reads the results back through `Core.settings()` and `Core.session()`. The other
 * logs in as a patient, asks for a single-task alert and follows the posted notification's content
 * intent to the screen it opens.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DebugSettingsActivityTest extends AppTestSupport {

    /** Taps the settings row titled with that string and picks the first item of its list. */
    private void choose(DebugSettingsActivity activity, int title) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.data_recyclerview);
        String wanted = activity.getString(title);
        // A one-slot array holds the match because a lambda may only capture effectively final
        // locals. The search runs inside `idleUntil` so the rows can be looked up again while the
        // list binds them.
        final View[] row = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.text1);
                // `getText()` returns a `CharSequence`, hence `contentEquals` rather than
                // `equals`; the loop never breaks, so if two rows share the title the last one
                // wins.
                if (text != null && wanted.contentEquals(text.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The row's click is expected to show a list dialog; the latest shown dialog is taken and
        // its item 0 clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
    }

    @Test
    public void chosenServerAndDistributorAreWhatTheAppTalksTo() throws Exception {
        // Stale values are stored first so the assertions below prove that the choices replaced
        // them.
        Core.settings().setApiUrl("retired.example");
        Core.settings().setDistributorId("retired");
        Session before = Core.session();
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();

        choose(activity, R.string.S_Select_Server);
        assertEquals("127.0.0.1:8089", Core.settings().getApiUrl().get());
        assertEquals("https://127.0.0.1:8089", Core.session().getEndpointUrl());
        // Choosing a server must leave `Core.session()` holding a different object from the one
        // taken before the activity started.
        assertNotSame(before, Core.session());

        choose(activity, R.string.S_Select_Distributor);
        assertEquals("dist-1", Core.session().getDistributorId());
    }

    @Test
    public void theSingleTaskAlertRowPostsTheChosenTasksNotification() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        tapListRow(activity, activity.getString(R.string.S_Notification_Type_Single_Task_Alert));
        // The row opens its dialog asynchronously, so the test waits until a dialog exists and is
        // showing before clicking item 0.
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        android.app.NotificationManager notifications = activity.getSystemService(android.app.NotificationManager.class);
        idleUntil(() -> shadowOf(notifications).size() == 1);
        // The saved intents of the notification's `PendingIntent` are read and the last one is
        // checked, as the activity that ends up in front.
        Intent[] opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
        assertEquals(TaskDetailsActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
