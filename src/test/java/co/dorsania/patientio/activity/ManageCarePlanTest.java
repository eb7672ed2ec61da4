/*
 * Drives care-plan management end to end under Robolectric. Each test opens the patient home, then
 * goes from its task list into ManageCarePlanActivity through openManagePlan. It taps through the
 * add or delete flow, then waits on both mServer's stored records and the home's views.
 * personalPlan reads the personal plan's Schedules array straight from mServer, so assertions
 * check what reached the server as well as what the screen shows. The last test leaves the plan
 * screens and reads a service profile as the caregiver.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.task.TaskListFragment;
import co.dorsania.patientio.widget.ListViewRowData;

import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class ManageCarePlanTest extends AppTestSupport {

    @Test
    public void thePatientSchedulesATaskAndSeesItInTheirDay() throws Exception {
        PatientActivity home = openPatientHome().get();
        ManageCarePlanActivity manage = openManagePlan(home).get();
        tapText(manage, manage.getString(R.string.S_Add_Task));
        tapListRow(manage, "Rate your pain");
        // Today's weekday name is built in English so it matches the day titles of the schedule
        // form whatever the machine's default locale is.
        String today = java.time.LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
        tapDayRow(manage, today);
        tapText(manage, manage.getString(R.string.S_Save));
        // personalPlan returns null until the save has created the personal plan, so the null
        // check must come first; waiting for exactly one schedule marks the save as stored.
        idleUntil(() -> personalPlan() != null && personalPlan().size() == 1);
        assertEquals("task-pain", personalPlan().get(0).getAsJsonObject().get("TaskId").getAsString());
        // The home was opened before the save, so finding the task on it shows the home took up
        // the new schedule without being rebuilt.
        idleUntil(() -> findText(home.getWindow().getDecorView(), "Rate your pain") != null);
    }

    @Test
    public void aTaskStillBeingScheduledWhenTheScreenPausesIsShownAfterItResumes() throws Exception {
        PatientActivity home = openPatientHome().get();
        ActivityController<ManageCarePlanActivity> controller = openManagePlan(home);
        ManageCarePlanActivity manage = controller.get();
        tapText(manage, manage.getString(R.string.S_Add_Task));
        tapListRow(manage, "Rate your pain");
        tapDayRow(manage, java.time.LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH));
        // the server answers only once the screen has paused and resumed
        synchronized (mServer) {
            tapText(manage, manage.getString(R.string.S_Save));
            // Idling the main looper runs the save's queued work so its request is already out
            // when the screen pauses and resumes inside the block.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().resume();
        }
        idleUntil(() -> findText(home.getWindow().getDecorView(), "Rate your pain") != null);
    }

    @Test
    public void thePatientRemovesAScheduledTaskFromTheirDay() throws Exception {
        // Seeds a personal plan that schedules the pain task for today, so the home already lists
        // the task before the manage screen opens.
        JsonObject plan = new JsonObject();
        plan.addProperty("Id", "careplan-patient-1-personal");
        plan.addProperty("SponsorId", "sponsor-1");
        plan.addProperty("Name", "Patient Care Plan");
        JsonObject day = new JsonObject();
        day.addProperty("DayOfWeek", java.time.LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH));
        JsonObject schedule = new JsonObject();
        schedule.addProperty("Id", "ts-9");
        schedule.addProperty("TaskId", "task-pain");
        schedule.add("WeeklyTaskScheduleItems", new JsonArray());
        schedule.getAsJsonArray("WeeklyTaskScheduleItems").add(day);
        plan.add("Schedules", new JsonArray());
        plan.getAsJsonArray("Schedules").add(schedule);
        mServer.records("CarePlans").add(plan);
        // The plan is both stored under CarePlans and referenced by id from patient-1's CarePlans
        // array; the test adds both.
        mServer.find("Patients", "patient-1").getAsJsonArray("CarePlans").add("careplan-patient-1-personal");

        PatientActivity home = openPatientHome().get();
        // Waits for the seeded task on the home before leaving it, so the removal starts from a
        // loaded plan.
        idleUntil(() -> findText(home.getWindow().getDecorView(), "Rate your pain") != null);
        ManageCarePlanActivity manage = openManagePlan(home).get();
        tapListRow(manage, "Rate your pain");
        tapText(manage, manage.getString(R.string.S_Delete));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is confirmed through the dialog's positive button; the wait ends once the
        // plan's Schedules array is empty.
        idleUntil(() -> personalPlan().size() == 0);
        idleUntil(() -> findText(home.getWindow().getDecorView(), "Rate your pain") == null);
    }

    @Test
    public void theCaregiverReadsThePatientsServiceProfile() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        PatientActivity home = openPatientHome().get();
        // tapProfileRow gives back the intent the profile row started, which becomes the intent of
        // the service plan screen built here.
        ServicePlanActivity plan = Robolectric.buildActivity(ServicePlanActivity.class, tapProfileRow(home, R.string.S_Service_Profile)).setup().get();
        tapListRow(plan, "Nurse visits");
        // nextStarted gives the intent the plan screen started on the row tap, so the info screen
        // opens with its extras.
        ServicePlanInfoActivity info = Robolectric.buildActivity(ServicePlanInfoActivity.class, nextStarted(plan)).setup().get();
        idleUntil(() -> findText(info.getWindow().getDecorView(), "Check the incision and change the dressing.") != null);
    }

    private static ActivityController<ManageCarePlanActivity> openManagePlan(PatientActivity home) throws Exception {
        // A known task showing means the task list has loaded, so the menu item is only selected
        // after that.
        idleUntil(() -> findText(home.getWindow().getDecorView(), "Weigh yourself") != null);
        // The menu item goes straight to the TaskListFragment; the controller, not the activity,
        // is returned so callers can pause and resume the screen.
        fragmentOf(home, TaskListFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.manage_plan));
        return Robolectric.buildActivity(ManageCarePlanActivity.class, nextStarted(home)).setup();
    }

    /** Scrolls the schedule form to the day's row and ticks it. */
    private static void tapDayRow(ManageCarePlanActivity manage, String day) throws Exception {
        ListView form = (ListView) manage.findViewById(R.id.list_view);
        // The rows are only searched once the count exceeds seven; before that the form is taken
        // as not yet filled.
        idleUntil(() -> form.getAdapter() != null && form.getAdapter().getCount() > 7);
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            Object row = form.getAdapter().getItem(i);
            // Only ListViewRowData rows carry a title to compare; if the day matches more than one
            // row the last one stays selected.
            if (row instanceof ListViewRowData && day.equals(((ListViewRowData) row).getTitle())) {
                // setSelection scrolls the row into view so tapText can find its visible text.
                form.setSelection(i);
            }
        }
        tapText(form, day);
    }

    /**
     * Returns null when mServer has no personal plan yet, as before the first save, and otherwise
     * that plan's Schedules array as stored.
     */
    private JsonArray personalPlan() {
        JsonObject plan = mServer.find("CarePlans", "careplan-patient-1-personal");
        return plan == null ? null : plan.getAsJsonArray("Schedules");
    }
}
