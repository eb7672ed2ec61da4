/*
 * Exercises the caregiver's patient list under Robolectric: search, the filter rows, the drawer,
 * inviting a patient and failed loads. Each test logs in as the caregiver through openAsCaregiver,
 * which builds SelectPatientActivity from its own generateIntent. Filter tests seed mServer's
 * records first, so data tied to the current day or month exists before the list loads. They then
 * call assertFilterShows, which waits for one name and checks another is absent. pick and
 * showFormRow work on an invitation form whose view is rebuilt after each choice, so they look the
 * form up again through its fragment tag every time. result builds a Results record dated today.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.widget.ListViewRowData;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class SelectPatientActivityTest extends AppTestSupport {

    @Test
    public void caregiverFindsAPatientByLastNameAndOpensThem() throws Exception {
        SelectPatientActivity activity = openAsCaregiver();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The search item and the filter list both appear only after loading, so both are waited
        // for before the query is set.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_filter_patients) != null
                && findText(activity.getWindow().getDecorView(), activity.getString(R.string.S_Recent_Activity)) != null);
        // The query is set with submit true, so the search runs at once.
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_filter_patients);
        ((SearchView) search.getActionView()).setQuery("riv", true);

        tapText(activity, "Pat Rivers");
        // The confirm item is selected directly on the activity; the intent it starts must open
        // PatientActivity and carry the tapped patient's id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.confirm_patient));
        Intent next = nextStarted(activity);
        assertEquals(PatientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("patient-1", ArgUtils.getPatientId(next).get());
    }

    @Test
    public void recentActivityListsPatientsWithAResultThisMonth() throws Exception {
        // Only patient-2 gets a result today, so only that patient is expected under recent
        // activity.
        mServer.records("Results").add(result("patient-2", "CompletedSuccessfully"));
        assertFilterShows(R.string.S_Recent_Activity, "Jordan Lee", "Pat Rivers");
    }

    @Test
    public void newPatientsListsThoseCreatedThisMonth() throws Exception {
        // Setting CreatedDate to today's ISO date puts patient-2 inside the current month.
        mServer.find("Patients", "patient-2").addProperty("CreatedDate", java.time.LocalDate.now().toString());
        assertFilterShows(R.string.S_New_Patients, "Jordan Lee", "Pat Rivers");
    }

    @Test
    public void appointmentsListsPatientsWithOneThisMonth() throws Exception {
        // Appends an appointment today at 16:00 in ISO local date-time form, so patient-1 has one
        // this month.
        mServer.find("Patients", "patient-1").getAsJsonArray("Appointments").add(java.time.LocalDate.now() + "T16:00:00");
        assertFilterShows(R.string.S_Appointments, "Pat Rivers", "Jordan Lee");
    }

    @Test
    public void alertsListPatientsWithAnUnsuccessfulResult() throws Exception {
        // One patient has an unsuccessful result and the other a successful one, so the State
        // field alone decides who is listed under alerts.
        mServer.records("Results").add(result("patient-1", "CompletedUnsuccessfully"));
        mServer.records("Results").add(result("patient-2", "CompletedSuccessfully"));
        assertFilterShows(R.string.S_Alerts, "Pat Rivers", "Jordan Lee");
    }

    @Test
    public void theCaregiversDrawerListsTheirEntriesAndOpensSettings() throws Exception {
        SelectPatientActivity activity = openAsCaregiver();
        // The drawer rows fill after loading; the inbox row appearing marks them as ready.
        idleUntil(() -> drawerRows(activity).contains(activity.getString(R.string.S_Inbox)));
        List<String> rows = drawerRows(activity);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(activity.getString(R.string.S_My_Population),
                activity.getString(R.string.S_Invite_Patient), activity.getString(R.string.S_Settings))));
        // The patient's own care entry must stay out of the caregiver's drawer.
        assertFalse(rows.contains(activity.getString(R.string.S_My_Care)));
        tapDrawerRow(activity, activity.getString(R.string.S_Settings));
        // The settings row opens UserProfileActivity.
        assertEquals(UserProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void pendingInvitationsListTheSponsorsUnacceptedInvitations() throws Exception {
        // An unaccepted invitation for the caregiver's sponsor, stored before the screen loads so
        // the pending filter can list it.
        JsonObject invitation = new JsonObject();
        invitation.addProperty("Id", "INVITE01");
        invitation.addProperty("InvitationCode", "INVITE01");
        invitation.addProperty("SponsorId", "sponsor-1");
        invitation.addProperty("FirstName", "Robin");
        invitation.addProperty("LastName", "Ash");
        invitation.addProperty("EmailAddress", "robin@example.com");
        invitation.addProperty("Accepted", false);
        mServer.records("PatientInvitations").add(invitation);
        assertFilterShows(R.string.S_Pending_Invitations, "Robin Ash", "Pat Rivers");
    }

    @Test
    public void theCaregiverInvitesAPatientToAnOrganisationAndCarePlan() throws Exception {
        SelectPatientActivity activity = openAsCaregiver();
        tapDrawerRow(activity, activity.getString(R.string.S_Invite_Patient));
        PatientInviteActivity invite = Robolectric.buildActivity(PatientInviteActivity.class, nextStarted(activity)).setup().get();
        // findView takes the first ListView in the window; more than four rows are needed to cover
        // the header and the four text fields.
        ListView form = findView(invite.getWindow().getDecorView(), ListView.class);
        idleUntil(() -> form.getCount() > 4);
        String[] entries = {"Robin", "Ash", "5555550123", "robin@example.com"};
        for (int i = 0; i < entries.length; i++) {
            // rows 1 to 4 below the header hold the name, phone and email fields
            int row = i + 1;
            // Each row is scrolled to and the wait holds until it lies between the first and last
            // visible positions, since only visible rows have child views.
            form.setSelection(row);
            idleUntil(() -> form.getFirstVisiblePosition() <= row && row <= form.getLastVisiblePosition());
            // getChildAt counts from the first visible row, so the adapter position is shifted by
            // it; row 3 with first visible 2 is child 1.
            findView(form.getChildAt(row - form.getFirstVisiblePosition()), EditText.class).setText(entries[i]);
        }
        // Each choice is made through its summary row, and pick copes with the form view being
        // rebuilt afterwards.
        pick(invite, R.string.S_Select_Organization, "Riverside Clinic");
        pick(invite, R.string.S_Select_Population_Plans, "Post-surgery recovery");
        tapText(invite, invite.getString(R.string.S_Invite_Patient));
        // The invite screen finishing marks the send as done; only then is mServer's stored
        // invitation read.
        idleUntil(invite::isFinishing);
        JsonObject invitation = mServer.records("PatientInvitations").get(0).getAsJsonObject();
        assertEquals("Robin", invitation.get("FirstName").getAsString());
        assertEquals("Ash", invitation.get("LastName").getAsString());
        assertEquals("robin@example.com", invitation.get("EmailAddress").getAsString());
        assertEquals("org-1", invitation.get("OrganizationId").getAsString());
        // CarePlanIds is compared as its JSON text, an array holding one id.
        assertEquals("[\"sponsor-careplan-1\"]", invitation.get("CarePlanIds").toString());
    }

    @Test
    public void anInvitationWithoutANameIsRefused() throws Exception {
        SelectPatientActivity activity = openAsCaregiver();
        tapDrawerRow(activity, activity.getString(R.string.S_Invite_Patient));
        PatientInviteActivity invite = Robolectric.buildActivity(PatientInviteActivity.class, nextStarted(activity)).setup().get();
        // Tapping invite on an empty form must show the first-name message and store no
        // invitation.
        tapText(invite, invite.getString(R.string.S_Invite_Patient));
        assertEquals("First Name Required", shownDialogMessage());
        assertEquals(0, mServer.records("PatientInvitations").size());
    }

    @Test
    public void backFromTheSearchListShowsTheFiltersAgain() throws Exception {
        mServer.records("Results").add(result("patient-1", "CompletedSuccessfully"));
        SelectPatientActivity activity = openAsCaregiver();
        tapText(activity, activity.getString(R.string.S_Recent_Activity));
        idleUntil(() -> findText(activity.getWindow().getDecorView(), "Pat Rivers") != null);
        // Back from the results list returns to the filters instead of leaving the activity, and
        // the toolbar title goes back to the population title.
        activity.onBackPressed();
        idleUntil(() -> findText(activity.getWindow().getDecorView(), activity.getString(R.string.S_Recent_Activity)) != null);
        assertEquals(activity.getString(R.string.S_My_Population), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aFailedFetchOfThePatientsIsShown() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        // Stopping mServer before the screen opens makes the patients fetch fail, which must add
        // an ErrorDialogFragment.
        mServer.stop();
        SelectPatientActivity activity = Robolectric.buildActivity(SelectPatientActivity.class,
                SelectPatientActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
        idleUntil(() -> fragmentOf(activity, ErrorDialogFragment.class) != null);
    }

    /** Taps a summary row of the invitation form, checks one of its choices and goes back to the form. */
    private static void pick(PatientInviteActivity invite, int summaryRow, String choice) throws Exception {
        // The summary row is first scrolled into view inside the form's current root, then tapped
        // within that root.
        tapText(showFormRow(invite, invite.getString(summaryRow)), invite.getString(summaryRow));
        tapText(invite, choice);
        // Back closes the choice list and returns to the rebuilt form.
        invite.onBackPressed();
        // Waits until the rebuilt form shows a row titled with the choice, which also shows the
        // pick took hold.
        showFormRow(invite, choice);
    }

    /** Scrolls the invitation form to the row with this title; the form's view is made anew after each pick. */
    private static View showFormRow(PatientInviteActivity invite, String title) throws Exception {
        View[] root = new View[1];
        idleUntil(() -> {
            // The fragment is looked up by tag on every poll because its view is replaced after
            // each pick; a null view means it is not created yet.
            root[0] = invite.getSupportFragmentManager().findFragmentByTag("FTAG_INVITE").getView();
            ListView form = root[0] == null ? null : findView(root[0], ListView.class);
            // The loop condition also covers a missing form; returning false keeps the wait going.
            for (int i = 0; form != null && i < form.getCount(); i++) {
                if (form.getItemAtPosition(i) instanceof ListViewRowData && title.equals(((ListViewRowData) form.getItemAtPosition(i)).getTitle())) {
                    form.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        // Returns the root seen on the successful poll, which is the form's current view.
        return root[0];
    }

    private static SelectPatientActivity openAsCaregiver() throws Exception {
        logIn("nurse@example.com", "Nurse#2026");
        return Robolectric.buildActivity(SelectPatientActivity.class,
                SelectPatientActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** Picks the filter row as the caregiver would and waits for its list of patients. */
    private static void assertFilterShows(int filter, String listed, String left) throws Exception {
        SelectPatientActivity activity = openAsCaregiver();
        tapText(activity, activity.getString(filter));
        idleUntil(() -> findText(activity.getWindow().getDecorView(), listed) != null);
        // The left-out name is checked once, right after the listed one appears.
        assertEquals(null, findText(activity.getWindow().getDecorView(), left));
    }

    /** A result the patient recorded today, as the stand-in stores a completed task. */
    private static JsonObject result(String patientId, String state) {
        // Today's ISO date, reused for the ids, the day and the times so the result falls in the
        // current day and month.
        String today = java.time.LocalDate.now().toString();
        JsonObject outcome = new JsonObject();
        outcome.addProperty("TaskId", "task-walk");
        outcome.addProperty("MeasurementData", "true");
        outcome.addProperty("MeasurementDateTime", today + "T09:00:00");
        outcome.addProperty("State", state);
        JsonObject result = new JsonObject();
        // The id joins the patient id with the scheduled task id, which itself ends in today's
        // date.
        result.addProperty("Id", patientId + "/ts-2-" + today);
        result.addProperty("PatientId", patientId);
        result.addProperty("ScheduledTaskId", "ts-2-" + today);
        result.addProperty("Day", today);
        result.addProperty("RecordedBy", patientId);
        result.addProperty("RecordedAt", today + "T09:00:00");
        result.add("Outcome", outcome);
        return result;
    }
}
