package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.lib.charting.CombinedChart;
import co.dorsania.patientio.widget.NumericEntryView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TaskDetailsActivityTest extends AppTestSupport {

    private ActivityController<PatientActivity> mHome;

    @Before
    public void startAtPatientHome() throws Exception {
        mHome = openPatientHome();
    }

    @Test
    public void aMeasuredTaskIsSavedAsItsDaysResult() throws Exception {
        TaskDetailsActivity details = openTask("Weigh yourself");
        NumericEntryView entry = (NumericEntryView) details.findViewById(R.id.number_entry_one);
        entry.getBrandingEditText().setText("182");
        assertEquals("182", saveAndReturnHome(details, entry).get("MeasurementData").getAsString());
    }

    @Test
    public void aYesNoTaskIsSavedWhenTicked() throws Exception {
        TaskDetailsActivity details = openTask("Take a short walk");
        View tick = details.findViewById(R.id.tap_to_complete_image_view);
        tick.performClick();
        assertEquals("1", saveAndReturnHome(details, tick).get("MeasurementData").getAsString());
    }

    @Test
    public void anEmptyValueCannotBeSaved() throws Exception {
        TaskDetailsActivity details = openTask("Weigh yourself");
        assertFalse(doneButtonBeside(details.findViewById(R.id.number_entry_one)).isEnabled());
    }

    @Test
    public void theHistoryTabChartsEarlierResults() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        mServer.records("Results").add(com.google.gson.JsonParser.parseString("{'Id': 'patient-1/ts-1-" + yesterday
                + "', 'PatientId': 'patient-1', 'Day': '" + yesterday + "', 'Outcome': {'TaskId': 'task-weight', 'MeasurementData': '175'}}"));

        CombinedChart chart = (CombinedChart) findChart(openTask("Weigh yourself").getWindow().getDecorView());
        idleUntil(() -> chart.getData() != null && chart.getData().getYMax() == 175f);
    }

    private TaskDetailsActivity openTask(String name) throws Exception {
        tapText(mHome.get(), name);
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, nextStarted(mHome.get())).setup().get();
        mHome.pause().stop();
        idleUntil(() -> details.findViewById(R.id.btn1) != null);
        return details;
    }

    /** Presses done, hands the home screen what the details screen starts, and waits for the saved outcome. */
    private JsonObject saveAndReturnHome(TaskDetailsActivity details, View taskView) throws Exception {
        int before = mServer.records("Results").size();
        doneButtonBeside(taskView).performClick();
        mHome.newIntent(nextStarted(details)).restart().start().resume();
        idleUntil(() -> mServer.records("Results").size() > before);
        JsonObject result = mServer.records("Results").get(before).getAsJsonObject();
        assertEquals(LocalDate.now().toString(), result.get("Day").getAsString());
        return result.getAsJsonObject("Outcome");
    }

    /** The pager's other tabs have buttons of the same id, so the task tab's own is found. */
    private static View doneButtonBeside(View taskView) {
        View tab = taskView;
        while (tab.findViewById(R.id.btn1) == null) {
            tab = (View) tab.getParent();
        }
        return tab.findViewById(R.id.btn1);
    }

    private static View findChart(View root) {
        if (root instanceof CombinedChart) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findChart(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
