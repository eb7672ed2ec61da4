package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.widget.NumericEntryView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TaskDetailsActivityTest extends AppTestSupport {

    @Test
    public void aMeasuredTaskIsSavedAsItsDaysResult() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        ActivityController<PatientActivity> home = Robolectric.buildActivity(PatientActivity.class,
                PatientActivity.generateIntent(RuntimeEnvironment.getApplication(), "patient-1", null)).setup();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null);
        tapText(home.get(), "Weigh yourself");
        Intent open = nextStarted(home.get());
        home.pause().stop();

        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, open).setup().get();
        idleUntil(() -> details.findViewById(R.id.number_entry_one) != null);
        NumericEntryView entry = (NumericEntryView) details.findViewById(R.id.number_entry_one);
        entry.getBrandingEditText().setText("182");
        // the pager's other tabs have buttons of the same id, so the task tab's own is pressed
        android.view.View tab = entry;
        while (tab.findViewById(R.id.btn1) == null) {
            tab = (android.view.View) tab.getParent();
        }
        tab.findViewById(R.id.btn1).performClick();

        home.newIntent(nextStarted(details)).restart().start().resume();
        String result = "patient-1/ts-1-" + java.time.LocalDate.now();
        idleUntil(() -> mServer.find("Results", result) != null);
        JsonObject outcome = mServer.find("Results", result).getAsJsonObject("Outcome");
        assertEquals("182", outcome.get("MeasurementData").getAsString());
    }
}
