/*
 * Drives the time card screen opened from the caregiver's schedule and checks what ends up in the
 * server's TimeCards records. The first test punches in with no location and expects one new card
 * with a null latitude and no TimeOut. The second seeds an open card timed in an hour ago, adds a
 * note through a dialog, confirms the punch out and signs the pad. It then expects the note and an
 * inline signature image on that same seeded object. Both tests reach the screen through
 * openTimeCardFromTheSchedule, which logs in first.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.SignatureConfirmationFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TimeCardTest extends AppTestSupport {

    @Test
    public void theCaregiverTimesInWithoutALocation() throws Exception {
        TimeInOutActivity punch = openTimeCardFromTheSchedule();
        punch.findViewById(R.id.btn1).performClick();
        // The card is read only once the server holds exactly one TimeCards record, so the
        // assertions below see the stored punch.
        idleUntil(() -> mServer.records("TimeCards").size() == 1);
        JsonObject card = mServer.records("TimeCards").get(0).getAsJsonObject();
        assertEquals("patient-1", card.get("PatientId").getAsString());
        assertTrue(card.getAsJsonObject("TimeIn").get("Latitude").isJsonNull());
        assertFalse(card.has("TimeOut"));
        // Finishing the activity is the last thing a successful punch in must do.
        idleUntil(punch::isFinishing);
    }

    @Test
    public void theCaregiverTimesOutWithANoteAndThePatientsSignature() throws Exception {
        JsonObject timeIn = new JsonObject();
        // The time in is set an hour back and cut to whole seconds, so the card reads as open and
        // its timestamp carries no fraction.
        timeIn.addProperty("ActionTime", java.time.Instant.now().minusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        JsonObject open = new JsonObject();
        open.addProperty("Id", "card-1");
        open.addProperty("UserId", "user-1");
        open.addProperty("PatientId", "patient-1");
        open.add("TimeIn", timeIn);
        // The same JsonObject goes into the server's records, so the wait at the end can watch
        // this object for the TimeOut the punch out writes onto it.
        mServer.records("TimeCards").add(open);

        TimeInOutActivity punch = openTimeCardFromTheSchedule();
        punch.findViewById(R.id.btn2).performClick();
        // The EditText check tells the note dialog apart from any other AlertDialog that might be
        // the latest one.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        findView(note.getWindow().getDecorView(), EditText.class).setText("Dressing changed.");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second button showing the edit-note label shows the note was kept before the punch
        // out starts.
        idleUntil(() -> punch.getString(R.string.S_Edit_Note).contentEquals(((android.widget.TextView) punch.findViewById(R.id.btn2)).getText()));
        punch.findViewById(R.id.btn1).performClick();
        // Comparing against the note dialog lets the wait pass only on a new alert, the punch-out
        // confirmation, which the next line accepts.
        idleUntil(() -> ShadowDialog.getLatestDialog() != note && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both the fragment and its view are awaited, because the view does not exist until the
        // fragment is attached.
        idleUntil(() -> signatureOf(punch) != null && signatureOf(punch).getView() != null);
        View signature = signatureOf(punch).getView();
        // A stroke is drawn before the confirm button is pressed, because the saved TimeOut is
        // expected to carry a signature image.
        sign(signature.findViewById(R.id.finger_paint_view));
        signature.findViewById(R.id.btn1).performClick();
        idleUntil(() -> open.has("TimeOut"));
        assertEquals("Dressing changed.", open.getAsJsonObject("TimeOut").get("Note").getAsString());
       
        // The data:image prefix means the signature is sent inline as a data URI, not as a file
        // address.
        assertTrue(open.getAsJsonObject("TimeOut").get("SignatureUri").getAsString().startsWith("data:image"));
    }

    private static SignatureConfirmationFragment signatureOf(TimeInOutActivity punch) {
        return fragmentOf(punch, SignatureConfirmationFragment.class);
    }

    /**
     * Logs in as a caregiver, opens the patient home and taps the row labelled with S_Time_Blank.
     * It then builds and fully sets up the activity from the intent that tap started.
     */
    private static TimeInOutActivity openTimeCardFromTheSchedule() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        PatientActivity home = openPatientHome().get();
        tapListRow(home, home.getString(R.string.S_Time_Blank));
        return Robolectric.buildActivity(TimeInOutActivity.class, nextStarted(home)).setup().get();
    }

    /** A short stroke across the signature pad, as a finger draws it. */
    private static void sign(View pad) {
        // The down, move and up events share one down time and are 20 ms apart, running from
        // (10,10) through (60,40) to (90,50), so the pad gets one continuous gesture.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 90, 50, 0));
    }
}
