/*
 * Seeds completed results for patient-1 in the server's Results records and checks the Health
 * Trends screen reached from the profile tab. The tests cover one trend per task with results, an
 * empty view when there are none, and a settings screen whose save hides a deselected trend. One
 * test reads weight outcomes straight from Core.data() for two patients to show that each
 * patient's results stay apart. Each seeded result is dated yesterday, inside the seven-day window
 * that query asks for.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.dorsania.androidrxtools.ObservableRouter;
import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.TrendsSettingsFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.TaskOutcomesOverTime;

import com.google.gson.JsonObject;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class TrendsTest extends AppTestSupport {

    @Test
    public void eachTaskWithResultsGetsItsTrend() throws Exception {
        // The screen shows the task's title, such as "Weigh yourself", not the task id passed to
        // record.
        record("task-weight", "182");
        UserTrendsActivity trends = openTrends().get();
        idleUntil(() -> findText(trends.getWindow().getDecorView(), "Weigh yourself") != null);
    }

    @Test
    public void theSettingsChooseWhichTrendsShow() throws Exception {
        record("task-weight", "182");
        record("task-pain", "3");
        ActivityController<UserTrendsActivity> trends = openTrends();
        idleUntil(() -> findText(trends.get().getWindow().getDecorView(), "Rate your pain") != null);

        TrendsSettingsActivity settings = Robolectric.buildActivity(TrendsSettingsActivity.class,
                TrendsSettingsActivity.createIntent(trends.get(), "patient-1")).setup().get();
        // Tapping the pain row deselects it. The save menu item is then handed straight to the
        // fragment's onOptionsItemSelected.
        tapListRow(settings, "Rate your pain");
        fragmentOf(settings, TrendsSettingsFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));

        // The saved choice is checked on the same controller after a pause and resume, not on a
        // newly built activity.
        trends.pause().resume();
        idleUntil(() -> findText(trends.get().getWindow().getDecorView(), "Rate your pain") == null);
        assertNotNull(findText(trends.get().getWindow().getDecorView(), "Weigh yourself"));
    }

    @Test
    public void withoutResultsTheEmptyViewShows() throws Exception {
        UserTrendsActivity trends = openTrends().get();
        idleUntil(() -> findText(trends.getWindow().getDecorView(), trends.getString(R.string.S_No_Trends_Title)) != null);
        assertNull(findText(trends.getWindow().getDecorView(), "Weigh yourself"));
    }

    @Test
    public void anotherPatientsTrendOfTheSameTaskHoldsOnlyTheirResults() throws Exception {
        record("task-weight", "182");
        // The patient home is opened only for what opening it sets up; its controller is not kept.
        openPatientHome();
        assertTrue(weightOutcomes("patient-1").contains("182"));
        // No result was recorded for patient-2, so its outcomes JSON must not contain the value
        // recorded for patient-1.
        assertFalse(weightOutcomes("patient-2").contains("182"));
    }

    /** The last week of a patient's weight results, as a trend chart fetches them. */
    private static String weightOutcomes(String patientId) throws Exception {
        // The window runs from seven days back to today at DAY granularity, so it covers
        // yesterday's seeded result.
        ObservableRouter<TaskOutcomesOverTime> outcomes = Core.data().getTaskOutcomesForTask(patientId, "task-weight",
                LocalDate.now().minusDays(7), LocalDate.now(), "DAY");
        // The value stream is subscribed with no handler; afterwards only getLastValue is read,
        // and the wait needs it present.
        outcomes.valueStream().subscribe();
        idleUntil(() -> outcomes.getLastValue().isPresent());
        return outcomes.getLastValue().get().toJSONObject().toString();
    }

    /** The patient opens Health Trends from their profile tab. */
    private static ActivityController<UserTrendsActivity> openTrends() throws Exception {
        return Robolectric.buildActivity(UserTrendsActivity.class, tapProfileRow(openPatientHome().get(), R.string.S_Health_Trends)).setup();
    }

    /** A result the patient recorded yesterday, as the stand-in stores a completed task. */
    private void record(String taskId, String value) {
        // Yesterday's date is both the Day and part of the ids: task-weight gives ScheduledTaskId
        // task-weight-<day> and Id patient-1/task-weight-<day>.
        String day = java.time.LocalDate.now().minusDays(1).toString();
        JsonObject outcome = new JsonObject();
        outcome.addProperty("TaskId", taskId);
        outcome.addProperty("MeasurementData", value);
        outcome.addProperty("MeasurementDateTime", day + "T09:00:00");
        // The outcome is stored as CompletedSuccessfully, with a 09:00 measurement time on that
        // same day.
        outcome.addProperty("State", "CompletedSuccessfully");
        JsonObject result = new JsonObject();
        result.addProperty("Id", "patient-1/" + taskId + "-" + day);
        result.addProperty("PatientId", "patient-1");
        result.addProperty("ScheduledTaskId", taskId + "-" + day);
        result.addProperty("Day", day);
        result.addProperty("RecordedBy", "patient-1");
        result.addProperty("RecordedAt", day + "T09:00:00");
        result.add("Outcome", outcome);
        mServer.records("Results").add(result);
    }
}
