/*
 * Exercises the appointment list and its add/edit screen for the logged-in patient against the
 * backend server. The tests check the Appointments array on the Patients record and the texts the
 * list shows. Before each test the list is opened and its previous-appointments row is tapped. Add
 * and edit screens are built from the intent the list starts, their pickers are set directly, and
 * each save or delete is awaited through the activity finishing.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import com.google.gson.JsonArray;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppointmentsTest extends AppTestSupport {

    /**
     * The one appointment the tests expect the server to hold at the start, at 9:30; the string
     * assertions below compare against its ISO form.
     */
    private static final LocalDateTime SEEDED = new LocalDateTime(2026, 1, 15, 9, 30);

    private AppointmentListActivity mList;

    @Before
    public void openTheAppointmentList() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        mList = Robolectric.buildActivity(AppointmentListActivity.class,
                AppointmentListActivity.createIntent(RuntimeEnvironment.getApplication(), "patient-1")).setup().get();
        // tapText waits until the text is on screen, so the list has loaded before any test
        // begins.
        tapTextWhenShown(mList.getString(R.string.S_Previous_Appointments));
    }

    @Test
    public void addingAnAppointmentListsItAsUpcomingAndCompletesTodaysReminder() throws Exception {
        PatientActivity home = openPatientHome().get();
        // The reminder must be seen first, so that its later absence shows a change rather than a
        // view that never appeared.
        assertNotNull(waitForText(home, "Book your follow-up visit"));

        mList.findViewById(R.id.fab).performClick();
        AppointmentAddEditActivity add = open(nextStarted(mList));
        // Tomorrow at 10:15 by the real clock, so the new appointment lies in the future whenever
        // the test runs.
        LocalDateTime tomorrow = LocalDateTime.now().plusDays(1).withTime(10, 15, 0, 0);
        pick(add, tomorrow);
        add.findViewById(R.id.btn1).performClick();
        idleUntil(add::isFinishing);

        // Two entries: the one held at the start plus the new one.
        assertEquals(2, appointments().size());
        waitForText(mList, mList.getString(R.string.S_Upcoming_Appointments));
        waitForText(mList, DateTimeFormat.mediumDate().print(tomorrow));
        // The save must also remove the reminder from the home screen that is still open.
        idleUntil(() -> findText(home.getWindow().getDecorView(), "Book your follow-up visit") == null);
    }

    @Test
    public void editingAnAppointmentStartsFromItsTimeAndMovesItOnTheServer() throws Exception {
        AppointmentAddEditActivity edit = openSeeded();
        TimePicker time = (TimePicker) edit.findViewById(R.id.time_picker);
        // The pickers start from the stored time; hour and minute are joined without zero padding,
        // so 9 and 30 give "9:30".
        assertEquals("9:30", time.getHour() + ":" + time.getMinute());
        time.setMinute(50);
        edit.findViewById(R.id.btn1).performClick();
        idleUntil(edit::isFinishing);
        // Moving minute 30 to 50 leaves a single entry with the new time.
        assertEquals("[\"2026-01-15T09:50:00\"]", appointments().toString());
        waitForText(mList, DateTimeFormat.shortTime().print(SEEDED.withMinuteOfHour(50)));
    }

    @Test
    public void deletingTheOnlyAppointmentLeavesTheEmptyList() throws Exception {
        AppointmentAddEditActivity edit = openSeeded();
        edit.findViewById(R.id.btn2).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(0, appointments().size());
        waitForText(mList, mList.getString(R.string.S_No_Appointments));
    }

    @Test
    public void aSecondAppointmentAtTheSameTimeIsRefused() throws Exception {
        mList.findViewById(R.id.fab).performClick();
        AppointmentAddEditActivity add = open(nextStarted(mList));
        pick(add, SEEDED);
        add.findViewById(R.id.btn1).performClick();
        idleUntil(add::isFinishing);
        // The add screen still finishes, but the array keeps only its original entry, so the
        // duplicate time was not stored.
        assertEquals("[\"2026-01-15T09:30:00\"]", appointments().toString());
    }

    private AppointmentAddEditActivity openSeeded() throws Exception {
        // mediumDate prints only the date, so the seeded row is found by its date text.
        tapTextWhenShown(DateTimeFormat.mediumDate().print(SEEDED));
        return open(nextStarted(mList));
    }

    private static AppointmentAddEditActivity open(Intent intent) {
        return Robolectric.buildActivity(AppointmentAddEditActivity.class, intent).setup().get();
    }

    /** Sets the pickers as the user would; each reports its change to the screen. */
    private static void pick(AppointmentAddEditActivity activity, LocalDateTime at) {
        ((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(at.getYear(), at.getMonthOfYear() - 1, at.getDayOfMonth());
        // The date picker above got the month minus 1 because it counts months from 0 and Joda
        // from 1; Joda month 1 is passed as 0.
        TimePicker time = (TimePicker) activity.findViewById(R.id.time_picker);
        time.setHour(at.getHourOfDay());
        time.setMinute(at.getMinuteOfHour());
    }

    private JsonArray appointments() {
        // Reads the array straight from the server's record rather than from the screen.
        return mServer.find("Patients", "patient-1").getAsJsonArray("Appointments");
    }

    private void tapTextWhenShown(String text) throws Exception {
        tapText(mList, text);
    }

    /**
     * Fails through idleUntil's 20 s limit if the text never appears.
     */
    private static android.view.View waitForText(android.app.Activity activity, String text) throws Exception {
        final android.view.View[] found = new android.view.View[1];
        idleUntil(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }
}
