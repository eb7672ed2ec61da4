/*
 * Robolectric tests that open each kind of task from the patient home screen, enter a value on the
 * task details screen, press done and check the outcome record the test server stores under
 * "Results". Before each test the home screen is opened into mHome. openTask builds the details
 * screen into mDetails from the intent that tapping a home row starts. saveAndReturnHome then
 * presses done and gives the home screen the intent the details screen starts, which is how a
 * saved result reaches the server. openNewTask first adds a task and its schedule to the server's
 * care plan, so a test can use any measurement type.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.PhotoDialogFragment;
import co.dorsania.patientio.fragment.task.TaskEditDataPhotoFragment;
import co.dorsania.patientio.lib.charting.CombinedChart;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.widget.DongleDaySwitcherBar;
import co.dorsania.patientio.widget.NumericEntryView;
import co.dorsania.patientio.widget.PhotoButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskDetailsActivityTest extends AppTestSupport {

    /**
     * Task JSON in single quotes, which Gson's JsonParser accepts leniently; the three photo tests
     * all open this same task.
     */
    private static final String WOUND_PHOTO_TASK = "{'Id': 'task-wound', 'Name': 'Photograph your wound', 'TypeOfMeasurement': 'Photo'}";

    /**
     * Created before every test; openTask pauses and stops it, and saveAndReturnHome restarts it,
     * so its lifecycle follows a real trip to the details screen and back.
     */
    private ActivityController<PatientActivity> mHome;
    /**
     * Holds the details screen most recently opened by openTask, so the photo tests can pause,
     * save state, stop and resume it directly.
     */
    private ActivityController<TaskDetailsActivity> mDetails;

    @Before
    public void startAtPatientHome() throws Exception {
        mHome = openPatientHome();
    }

    @Test
    public void aMeasuredTaskIsSavedAsItsDaysResult() throws Exception {
        TaskDetailsActivity details = openTask("Weigh yourself");
        NumericEntryView entry = (NumericEntryView) details.findViewById(R.id.number_entry_one);
        entry.getBrandingEditText().setText("182");
        // No wait is needed after typing, since saveAndReturnHome waits until the done button is
        // enabled.
        assertEquals("182", saveAndReturnHome(details, entry).get("MeasurementData").getAsString());
    }

    @Test
    public void aYesNoTaskIsSavedWhenTicked() throws Exception {
        TaskDetailsActivity details = openTask("Take a short walk");
        View tick = details.findViewById(R.id.tap_to_complete_image_view);
        tick.performClick();
        // A ticked yes/no task is stored as the string "1".
        assertEquals("1", saveAndReturnHome(details, tick).get("MeasurementData").getAsString());
    }

    @Test
    public void anEmptyValueCannotBeSaved() throws Exception {
        TaskDetailsActivity details = openTask("Weigh yourself");
        // Nothing has been typed, so the done button is disabled from the start.
        assertFalse(doneButtonBeside(details.findViewById(R.id.number_entry_one)).isEnabled());
    }

    @Test
    public void theHistoryTabChartsEarlierResults() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The record's Day is yesterday, so the only point the history chart can draw is 175,
        // which becomes its maximum.
        mServer.records("Results").add(com.google.gson.JsonParser.parseString("{'Id': 'patient-1/ts-1-" + yesterday
                + "', 'PatientId': 'patient-1', 'Day': '" + yesterday + "', 'Outcome': {'TaskId': 'task-weight', 'MeasurementData': '175'}}"));

        CombinedChart chart = findView(openTask("Weigh yourself").getWindow().getDecorView(), CombinedChart.class);
        // The chart gets its data after it is shown, so the test polls until the maximum reaches
        // 175 instead of asserting at once.
        idleUntil(() -> chart.getData() != null && chart.getData().getYMax() == 175f);
    }

    @Test
    public void resultsSavedOnTwoDaysAreChartedInTheHistoryAndTrends() throws Exception {
        // Today gets a weight of 168.4 and a pain score of 6, then the previous day gets 171.2, so
        // the weight chart should show min 168.4, max 171.2 and 2 points, and the pain chart 6.0,
        // 6.0 and 1 point.
        saveWeight("168.4");
        TaskDetailsActivity details = openNewTask("{'Id': 'task-pain-2', 'Name': 'Rate your pain tonight', 'TypeOfMeasurement': 'Numeric', 'MeasurementUnits': 'painScale', 'Tags': ['Recovery']}");
        tapText(details.findViewById(R.id.button_container), "6");
        saveAndReturnHome(details, details.findViewById(R.id.button_container)); // saved while its chart's first fetch may still be under way
        ((DongleDaySwitcherBar) mHome.get().findViewById(R.id.day_switcher_bar)).selectPreviousDay();
        saveWeight("171.2");

        // The trends screen is built from the intent started by tapping the profile row with the
        // Health Trends label.
        View trends = Robolectric.buildActivity(UserTrendsActivity.class, tapProfileRow(mHome.get(), R.string.S_Health_Trends)).setup().get().getWindow().getDecorView();
        idleUntil(() -> chartedValues(trends, "Rate your pain tonight").equals("6.0 6.0 1"));
        idleUntil(() -> chartedValues(trends, "Weigh yourself").equals("168.4 171.2 2"));
        View history = openTask("Weigh yourself").getWindow().getDecorView();
        ((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(2, false);
        idleUntil(() -> chartedValues(history, "Weigh yourself").equals("168.4 171.2 2"));
    }

    private void saveWeight(String value) throws Exception {
        TaskDetailsActivity details = openTask("Weigh yourself");
        NumericEntryView entry = (NumericEntryView) details.findViewById(R.id.number_entry_one);
        entry.getBrandingEditText().setText(value);
        saveAndReturnHome(details, entry);
    }

    /** The lowest and highest value and the number of points of the chart in the row with this title, once shown. */
    private static String chartedValues(View root, String title) {
        // findText can come back empty (null), which the loop and the check below handle.
        View row = findText(root, title);
        // Climbs from the title to the first ancestor that holds a CombinedChart, so the chart
        // found is the one in the same row.
        while (row != null && findView(row, CombinedChart.class) == null) {
            row = (View) row.getParent();
        }
        CombinedChart chart = row == null ? null : findView(row, CombinedChart.class);
        // Gives "" while the title, the chart or its data is missing, so idleUntil keeps polling;
        // otherwise the result looks like "168.4 171.2 2", floats printed by Java.
        return chart == null || chart.getData() == null ? "" : chart.getData().getYMin() + " " + chart.getData().getYMax() + " " + chart.getData().getYValCount();
    }

    @Test
    public void chosenSymptomsAreSavedTogether() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-symptoms', 'Name': 'Check your incision', 'TypeOfMeasurement': 'MultipleChoiceMultiple',"
                + " 'MeasurementDomain': ['Swelling', 'Redness', 'None']}");
        ListView choices = (ListView) details.findViewById(R.id.task_details_list_view);
        // The list gets its rows after layout, so the test waits for all three choices before
        // clicking.
        idleUntil(() -> choices.getChildCount() == 3);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // Selects Swelling and Redness by position, which also serves as the row id.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        String saved = saveAndReturnHome(details, choices).get("MeasurementData").getAsString();
        // Compares as sets, so the test holds whatever order the pipe-separated choices are saved
        // in.
        assertEquals(new HashSet<>(Arrays.asList("Swelling", "Redness")), new HashSet<>(Arrays.asList(saved.split("\\|"))));
    }

    @Test
    public void aPickedDayIsSavedAsItsDate() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-stitches', 'Name': 'When were your stitches removed?', 'TypeOfMeasurement': 'Date'}");
        MaterialCalendarView calendar = (MaterialCalendarView) details.findViewById(R.id.date_calendar);
        // The calendar shows the current month, so today's day of the month finds today's cell.
        View today = dayOf(calendar, LocalDate.now().getDayOfMonth());
        today.performClick();
        assertEquals(LocalDate.now().toString(), saveAndReturnHome(details, calendar).get("MeasurementData").getAsString());
    }

    @Test
    public void aTimeRangeIsSavedOnceItsStopFollowsItsStart() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-sleep', 'Name': 'How long did you sleep?', 'TypeOfMeasurement': 'Interval'}");
        View start = details.findViewById(R.id.start_container);
        // Start is 9:00 today; the stop of 8:00 below comes before it and is refused with a toast.
        pickTime(start, 9, 0);
        // a stop before the start is refused
        pickTime(details.findViewById(R.id.stop_container), 8, 0);
        assertEquals(details.getString(R.string.S_Task_Time_Range_Stop_Time_Error), ShadowToast.getTextOfLatestToast());
        pickTime(details.findViewById(R.id.stop_container), 10, 30);
        String[] range = saveAndReturnHome(details, start).get("MeasurementData").getAsString().split("\\|");
        assertEquals(2, range.length);
        // The saved start must sort before the saved stop when both are compared as strings.
        assertTrue(range[0].compareTo(range[1]) < 0);
    }

    @Test
    public void writtenTextIsSavedAsWritten() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-journal', 'Name': 'How are you feeling?', 'TypeOfMeasurement': 'String'}");
        EditText essay = (EditText) details.findViewById(R.id.essay_et);
        essay.setText("   ");
        // Text that is only spaces counts as empty, so done stays disabled.
        assertFalse(doneButtonBeside(essay).isEnabled());
        essay.setText("Less sore than yesterday.");
        assertEquals("Less sore than yesterday.", saveAndReturnHome(details, essay).get("MeasurementData").getAsString());
    }

    @Test
    public void aTappedPainFaceIsSavedAsItsScore() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-pain-2', 'Name': 'Rate your pain tonight', 'TypeOfMeasurement': 'Numeric', 'MeasurementUnits': 'painScale'}");
        View faces = details.findViewById(R.id.button_container);
        tapText(faces, "6");
        // Tapping the face labelled 6 shows that score's description before anything is saved.
        assertEquals(details.getString(R.string.S_Pain_Scale_Text_6), ((TextView) details.findViewById(R.id.pain_description_tv)).getText().toString());
        assertEquals("6", saveAndReturnHome(details, faces).get("MeasurementData").getAsString());
    }

    @Test
    public void waterBelowTheGoalIsSavedAsInProgress() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-water', 'Name': 'Drink water', 'TypeOfMeasurement': 'NumericWithGoal', 'MeasurementUnits': 'WaterOunces', 'GoalNumber': 64}");
        View glass = details.findViewById(R.id.task_details_water_button_3);
        // Two taps on the same glass save 32, below the goal of 64, so the state is InProgress and
        // not completed.
        glass.performClick();
        glass.performClick();
        JsonObject outcome = saveAndReturnHome(details, glass);
        assertEquals("32", outcome.get("MeasurementData").getAsString());
        assertEquals("InProgress", outcome.get("State").getAsString());
    }

    @Test
    public void aPickedPhotoIsSavedAsItsImage() throws Exception {
        TaskDetailsActivity details = openNewTask(WOUND_PHOTO_TASK);
        // the gallery hands back the chosen file while the screen is paused
        mDetails.pause();
        fragmentOf(details, TaskEditDataPhotoFragment.class).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(galleryPhoto(details)));
        mDetails.resume();
        PhotoButton shown = (PhotoButton) details.findViewById(R.id.photo_button);
        // The picked image is loaded into the button after the result arrives, so the test waits
        // for a drawable.
        idleUntil(() -> shown.getPhotoImageView().getDrawable() != null);
        // Only checks that some image data was saved, not what it is.
        assertFalse(saveAndReturnHome(details, shown).get("MeasurementData").getAsString().isEmpty());
    }

    @Test
    public void aPhotoDeletedAfterTheScreenSavedItsStateCannotBeSaved() throws Exception {
        TaskDetailsActivity details = openNewTask(WOUND_PHOTO_TASK);
        TaskEditDataPhotoFragment photo = fragmentOf(details, TaskEditDataPhotoFragment.class);
        photo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(galleryPhoto(details)));
        PhotoButton shown = (PhotoButton) details.findViewById(R.id.photo_button);
        idleUntil(() -> shown.getPhotoImageView().getDrawable() != null);
        // The screen saves its state after the photo is loaded, and only then is the photo
        // deleted.
        mDetails.pause().saveInstanceState(new Bundle()).resume();
        photo.onDeletePhoto();
        doneButtonBeside(shown).performClick();
        // Runs every queued main-thread task, so a save posted by the click would have started an
        // activity by now; none was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aPickedPictureThatCannotBeFoundKeepsTheSavedPhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // An 8 by 8 PNG written as a base64 data URI without line breaks, which is the saved photo
        // the test expects to keep.
        String saved = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        JsonObject outcome = new JsonObject();
        outcome.addProperty("TaskId", "task-wound");
        outcome.addProperty("MeasurementData", saved);
        outcome.addProperty("State", "CompletedSuccessfully");
        JsonObject result = new JsonObject();
        // The Id joins the patient, the schedule id that openNewTask will give this task
        // ("ts-task-wound") and today's date.
        result.addProperty("Id", "patient-1/ts-task-wound-" + LocalDate.now());
        result.add("Outcome", outcome);
        mServer.records("Results").add(result);
        TaskDetailsActivity details = openNewTask(WOUND_PHOTO_TASK);
        TaskEditDataPhotoFragment photo = fragmentOf(details, TaskEditDataPhotoFragment.class);
        // No content provider answers this URI, so the photo fragment must keep the data it loaded
        // from today's result.
        photo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://co.dorsania.nowhere/pictures/1")));
        assertEquals(saved, photo.getData());
    }

    @Test
    public void thePhotoChoicesAskedForJustBeforeLeavingShowOnReturn() throws Exception {
        TaskDetailsActivity details = openNewTask(WOUND_PHOTO_TASK);
        // Granting both permissions first lets the tap open the photo choices instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        details.findViewById(R.id.add_photo_image_view).performClick();
        // The screen saves state and stops right after the choices are asked for, before they can
        // show.
        mDetails.pause().saveInstanceState(new Bundle()).stop();
        // Lets 300 ms of delayed main-thread work run while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        mDetails.restart().start().resume();
        TaskEditDataPhotoFragment photo = fragmentOf(details, TaskEditDataPhotoFragment.class);
        // The child fragment list may be null before any fragment is added, so null is checked
        // before streaming it.
        idleUntil(() -> photo.getChildFragmentManager().getFragments() != null
                && photo.getChildFragmentManager().getFragments().stream().anyMatch(PhotoDialogFragment.class::isInstance));
    }

    @Test
    public void aDrawnSignatureIsSavedAsItsImage() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-consent', 'Name': 'Sign your consent', 'TypeOfMeasurement': 'Signature'}");
        View pad = details.findViewById(R.id.finger_paint_view);
        long now = SystemClock.uptimeMillis();
        // One stroke: down, move and up share a single down time, 20 ms apart.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 90, 50, 0));
        assertFalse(saveAndReturnHome(details, pad).get("MeasurementData").getAsString().isEmpty());
    }

    @Test
    public void aScoreTappedTwiceIsClearedAndAnotherIsSaved() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-nps', 'Name': 'Would you recommend us?', 'TypeOfMeasurement': 'Numeric', 'MeasurementUnits': 'Nps'}");
        View scores = details.findViewById(R.id.button_container);
        tapText(scores, "7");
        tapText(scores, "7");
        // The second tap on the same score clears it, so nothing is chosen and done is disabled.
        assertFalse(doneButtonBeside(scores).isEnabled());
        tapText(scores, "9");
        assertEquals("9", saveAndReturnHome(details, scores).get("MeasurementData").getAsString());
    }

    @Test
    public void readEducationIsSavedAsDone() throws Exception {
        TaskDetailsActivity details = openNewTask("{'Id': 'task-read', 'Name': 'Read about your incision', 'TypeOfMeasurement': 'Boolean',"
                + " 'TaskContentUri': 'https://127.0.0.1:8089/content/incision'}");
        View page = details.findViewById(R.id.task_details_web_view);
        // Done becomes enabled once the content page has been handled, and the task is then saved
        // as "1".
        idleUntil(() -> doneButtonBeside(page).isEnabled());
        assertEquals("1", saveAndReturnHome(details, page).get("MeasurementData").getAsString());
    }

    @Test
    public void aNoteIsSavedWithTheValue() throws Exception {
        TaskDetailsActivity details = openTask("Weigh yourself");
        NumericEntryView entry = (NumericEntryView) details.findViewById(R.id.number_entry_one);
        entry.getBrandingEditText().setText("181");
        // Once a value is typed, the second button reads Add Note.
        idleUntil(() -> details.getString(R.string.S_Add_Note).contentEquals(noteButtonBeside(entry).getText()));
        noteButtonBeside(entry).performClick();
        EditText note = (EditText) details.findViewById(R.id.task_notes);
        note.setText("After breakfast");
        // On the notes tab, typing a note makes the done button read Done.
        idleUntil(() -> details.getString(R.string.S_Done).contentEquals(((Button) doneButtonBeside(note)).getText()));
        JsonObject outcome = saveAndReturnHome(details, note);
        assertEquals("181", outcome.get("MeasurementData").getAsString());
        assertEquals("After breakfast", outcome.get("Notes").getAsString());
    }

    @Test
    public void aSkippedTaskIsSavedWithItsReason() throws Exception {
        TaskDetailsActivity details = openTask("Take a short walk");
        View tick = details.findViewById(R.id.tap_to_complete_image_view);
        // With no value given, the second button offers Skip instead of Add Note.
        Button skip = noteButtonBeside(tick);
        assertEquals(details.getString(R.string.S_Skip), skip.getText().toString());
        skip.performClick();
        EditText reason = (EditText) details.findViewById(R.id.task_notes);
        // the notes tab skips, once a reason is given
        idleUntil(() -> details.getString(R.string.S_Skip).contentEquals(((Button) doneButtonBeside(reason)).getText()));
        // Skipping needs a reason, so done stays disabled until the notes field has text.
        assertFalse(doneButtonBeside(reason).isEnabled());
        reason.setText("Raining all day");
        JsonObject outcome = saveAndReturnHome(details, reason);
        // A skipped task is saved as CompletedUnsuccessfully, with the reason as its notes.
        assertEquals("CompletedUnsuccessfully", outcome.get("State").getAsString());
        assertEquals("Raining all day", outcome.get("Notes").getAsString());
    }

    /** Adds a task of this kind to the patient's care plan for every day, and opens it from the refreshed day. */
    private TaskDetailsActivity openNewTask(String taskJson) throws Exception {
        JsonObject task = JsonParser.parseString(taskJson).getAsJsonObject();
        mServer.records("Tasks").add(task);
        JsonObject schedule = new JsonObject();
        // The schedule id "ts-" plus the task id is also the middle part of the result Ids, as in
        // the photo test above.
        schedule.addProperty("Id", "ts-" + task.get("Id").getAsString());
        schedule.add("TaskId", task.get("Id"));
        schedule.addProperty("ScheduledTimePeriod", "Morning");
        // The schedule is added to care plan careplan-1 on the server, in the Morning period.
        mServer.find("CarePlans", "careplan-1").getAsJsonArray("Schedules").add(schedule);
        // Asks the patient's schedule to refresh, then waits until the home list shows a row with
        // the task's name.
        Core.data().getSchedule("patient-1").refreshData(true);
        idleUntil(() -> hasListRow(mHome.get(), task.get("Name").getAsString()));
        return openTask(task.get("Name").getAsString());
    }

    private TaskDetailsActivity openTask(String name) throws Exception {
        tapListRow(mHome.get(), name);
        // setup takes the details screen from creation through resume, using the intent the home
        // screen started on the tap.
        mDetails = Robolectric.buildActivity(TaskDetailsActivity.class, nextStarted(mHome.get())).setup();
        TaskDetailsActivity details = mDetails.get();
        // Pauses and stops home as if the details screen now covers it, so saveAndReturnHome can
        // restart it later.
        mHome.pause().stop();
        // Returns only after the done button exists, since most tests look it up straight away.
        idleUntil(() -> details.findViewById(R.id.btn1) != null);
        return details;
    }

    /** Presses done, hands the home screen what the details screen starts, and waits for the saved outcome. */
    private JsonObject saveAndReturnHome(TaskDetailsActivity details, View taskView) throws Exception {
        // The new record is expected at index before, which assumes results are appended in order.
        int before = mServer.records("Results").size();
        idleUntil(() -> doneButtonBeside(taskView).isEnabled());
        doneButtonBeside(taskView).performClick();
        // The intent the details screen starts on done goes to home as a new intent, and then home
        // restarts.
        mHome.newIntent(nextStarted(details)).restart().start().resume();
        idleUntil(() -> mServer.records("Results").size() > before);
        JsonObject result = mServer.records("Results").get(before).getAsJsonObject();
        // Every saved result must be dated on the day selected in home's day switcher.
        assertEquals(((DongleDaySwitcherBar) mHome.get().findViewById(R.id.day_switcher_bar)).getSelectedDate().toString(), result.get("Day").getAsString());
        return result.getAsJsonObject("Outcome");
    }

    /** The pager's other tabs have buttons of the same id, so the task tab's own is found. */
    private static View doneButtonBeside(View taskView) {
        View tab = taskView;
        // Assumes some ancestor holds a btn1; if none does, the climb reaches a parent that is not
        // a View and the cast or call fails.
        while (tab.findViewById(R.id.btn1) == null) {
            tab = (View) tab.getParent();
        }
        return tab.findViewById(R.id.btn1);
    }

    /** The note or skip button beside the done button of the task tab. */
    private static Button noteButtonBeside(View taskView) {
        // Searches only the done button's parent, so a btn2 on another pager tab is never
        // returned.
        return (Button) ((View) doneButtonBeside(taskView).getParent()).findViewById(R.id.btn2);
    }

    /** Opens the start or stop pickers, takes today's date and sets the time. */
    private static void pickTime(View container, int hour, int minute) throws Exception {
        container.performClick();
        // The date dialog comes first; its positive button accepts the date it already shows,
        // which is today.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the time dialog to close so the next pick or assertion sees the applied time.
        idleUntil(() -> !time.isShowing());
    }

    /** The shown day cell with this day of the month. */
    private static View dayOf(ViewGroup calendar, int dayOfMonth) {
        // Depth-first search in child order that returns the first visible matching cell, or null
        // if none matches.
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            if (child instanceof CheckedTextView && child.isShown() && String.valueOf(dayOfMonth).contentEquals(((CheckedTextView) child).getText())) {
                return child;
            }
            View found = child instanceof ViewGroup ? dayOf((ViewGroup) child, dayOfMonth) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
