/*
 * Checks the patient home screen under Robolectric: its tabs, the day's tasks, the day switcher,
 * drawer entries, logout, a launch-count hint, branding colours and how it starts from different
 * intents. Most tests open the home through openPatientHome and keep it in mActivity, which the
 * one-argument findTextOnScreen searches, so that field must be set first. Both findTextOnScreen
 * overloads wait by idling until the text appears, so they also serve to let the home finish
 * loading. Server data is changed through mServer before the screen opens so it is seen on the
 * first load.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.helpfulhints.ShareCareFeatureHintFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.widget.DongleDaySwitcherBar;

import com.google.gson.JsonArray;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PatientActivityTest extends AppTestSupport {

    /**
     * Set by each test before findTextOnScreen(String) is called, since that overload searches
     * this activity's window.
     */
    private PatientActivity mActivity;

    @Test
    public void homeShowsItsTabsAndTheDaysTasks() throws Exception {
        mActivity = openPatientHome().get();
        NavigationTabBar tabs = (NavigationTabBar) mActivity.findViewById(R.id.tab_bar);
        // Four tab models are expected, with the inbox title at index one.
        assertEquals(4, tabs.getModels().size());
        assertEquals(mActivity.getString(R.string.S_Inbox), tabs.getModels().get(1).getTitle());
        assertNotNull(findTextOnScreen("Weigh yourself"));
        assertNotNull(findTextOnScreen("Take a short walk"));
    }

    @Test
    public void theDaySwitcherMovesBackAndForthButNotPastToday() throws Exception {
        mActivity = openPatientHome().get();
        // Used only to wait for the tasks to load before the day is changed; the found view is
        // ignored.
        findTextOnScreen("Weigh yourself");
        DongleDaySwitcherBar days = (DongleDaySwitcherBar) mActivity.findViewById(R.id.day_switcher_bar);
        // Moving forward from today keeps today selected, since the switcher goes no later than
        // today.
        days.selectNextDay();
        assertEquals(LocalDate.now(), days.getSelectedDate());
        days.selectPreviousDay();
        // One step back selects yesterday, and the same task is expected to be listed on that day
        // too.
        assertEquals(LocalDate.now().minusDays(1), days.getSelectedDate());
        assertNotNull(findTextOnScreen("Weigh yourself"));
        days.selectNextDay();
        assertEquals(LocalDate.now(), days.getSelectedDate());
    }

    @Test
    public void aDayWithoutTasksShowsTheEmptyView() throws Exception {
        // Replaces careplan-1's Schedules with an empty array, so the day has no tasks and the
        // empty view's title shows.
        mServer.find("CarePlans", "careplan-1").add("Schedules", new JsonArray());
        mActivity = openPatientHome().get();
        assertNotNull(findTextOnScreen(mActivity.getString(R.string.S_No_Tasks_Title)));
    }

    @Test
    public void thePatientsDrawerListsTheirEntriesAndOpensLegal() throws Exception {
        mActivity = openPatientHome().get();
        List<String> rows = drawerRows(mActivity);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(mActivity.getString(R.string.S_My_Care),
                mActivity.getString(R.string.S_Manage), mActivity.getString(R.string.S_Legal))));
        // The caregiver's population and settings entries must stay out of the patient's drawer.
        assertFalse(rows.contains(mActivity.getString(R.string.S_My_Population)));
        assertFalse(rows.contains(mActivity.getString(R.string.S_Settings)));
        tapDrawerRow(mActivity, mActivity.getString(R.string.S_Legal));
        LegalInfoActivity legal = org.robolectric.Robolectric.buildActivity(LegalInfoActivity.class, nextStarted(mActivity)).setup().get();
        // The legal list fills after setup, so two of its rows are waited for before a third is
        // tapped.
        idleUntil(() -> hasListRow(legal, legal.getString(R.string.S_Terms_and_Conditions)) && hasListRow(legal, legal.getString(R.string.S_Attributions)));
        tapListRow(legal, legal.getString(R.string.S_Privacy_Policy));
        // The privacy policy row opens WebViewActivity instead of another list.
        assertEquals(WebViewActivity.class.getName(), nextStarted(legal).getComponent().getClassName());
    }

    @Test
    public void loggingOutFromTheDrawerGoesBackToWelcome() throws Exception {
        mActivity = openPatientHome().get();
        tapDrawerRow(mActivity, mActivity.getString(R.string.S_Logout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms logout, after which the next started activity must be
        // WelcomeActivity.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(mActivity).getComponent().getClassName());
    }

    @Test
    public void theShareCareHintShowsOnceAfterFiveLaunches() throws Exception {
        // Raises the stored launch count to at least five; a count already at five or more is left
        // as it is.
        while (Core.settings().getLaunchCount().get() < 5) {
            Core.settings().incrementLaunchCount();
        }
        mActivity = openPatientHome().get();
        // The hint dialog may show only after loading, so both a dialog and its tip text are
        // polled for.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mActivity.getString(R.string.S_Share_My_Care_Tip)) != null);

        // A second home opened with the same settings must not add the hint fragment again;
        // waiting for a task first makes sure it had the chance to.
        PatientActivity again = openPatientHome().get();
        findTextOnScreen(again, "Weigh yourself");
        assertNull(fragmentOf(again, ShareCareFeatureHintFragment.class));
    }

    @Test
    public void theOrganisationsBrandingColoursTheSelectedDay() throws Exception {
        mActivity = openPatientHome().get();
        // Reads the first organisation's SecondaryColor from the sponsor record and parses it into
        // the int form that getCurrentTextColor returns.
        int secondary = Color.parseColor(mServer.find("Sponsors", "sponsor-1").getAsJsonArray("Organizations").get(0).getAsJsonObject().getAsJsonObject("Branding").get("SecondaryColor").getAsString());
        TextView today = (TextView) findTextOnScreen(mActivity.getString(R.string.S_Today));
        // The colour may be applied after the data loads, so it is polled instead of checked once.
        idleUntil(() -> today.getCurrentTextColor() == secondary);
    }

    @Test
    public void aHomeWhoseDataCannotLoadSaysSo() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        // Stopping mServer after login makes the home's loads fail, so the error text is expected.
        mServer.stop();
        mActivity = Robolectric.buildActivity(PatientActivity.class,
                PatientActivity.generateIntent(RuntimeEnvironment.getApplication(), "patient-1", null)).setup().get();
        findTextOnScreen(mActivity.getString(R.string.S_Patient_Error));
    }

    @Test
    public void aPatientWithNoSelectedPatientSeesTheirOwnHome() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        // With no selected patient id and an intent without extras, the home still shows the
        // logged-in patient's tasks.
        Core.data().setSelectedPatientId(null);
        mActivity = Robolectric.buildActivity(PatientActivity.class, new Intent(RuntimeEnvironment.getApplication(), PatientActivity.class)).setup().get();
        findTextOnScreen("Weigh yourself");
    }

    @Test
    public void theHomeOpensOnTheTabItIsAskedFor() throws Exception {
        logIn("pat@example.com", "Patient#2026");
        // Asks for the PROFILE tab through the intent; both the pager's current page title and the
        // action bar title must match it.
        mActivity = Robolectric.buildActivity(PatientActivity.class,
                PatientActivity.generateIntent(RuntimeEnvironment.getApplication(), "patient-1", PatientActivity.Tabs.PROFILE)).setup().get();
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
        // The pager's adapter is set after setup, so it is waited for before the current page is
        // read.
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(mActivity.getString(R.string.S_Profile), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals(mActivity.getString(R.string.S_Profile), mActivity.getSupportActionBar().getTitle());
    }

    private android.view.View findTextOnScreen(String text) throws Exception {
        // Searches the window of mActivity, which the test must have set.
        return findTextOnScreen(mActivity, text);
    }

    private static android.view.View findTextOnScreen(android.app.Activity activity, String text) throws Exception {
        // A one-slot array lets the lambda keep the view it found, since a lambda can only capture
        // effectively final locals.
        final android.view.View[] found = new android.view.View[1];
        // The assignment inside the condition keeps the latest search result; polling stops once
        // it is non-null.
        idleUntil(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }
}
