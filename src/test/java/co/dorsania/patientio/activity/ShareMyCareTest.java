/*
 * Covers shared care under Robolectric: a patient sending an invitation, the invitee accepting or
 * declining it from their inbox, and the patient revoking or ending a share. Tests seed mServer's
 * SharedCareInvitations with the invitation helper, which returns the stored JsonObject so later
 * waits can watch its State change in place. openShareMyCare reaches the screen from the home's
 * drawer; fillInvitation and deleteTheFirstRow drive it through fragment menu items and the list's
 * multi-choice callback. answerAs logs in as the invitee and returns the home's controller so
 * tests can pause and resume it after the answer lands.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.sharemycare.ShareMyCareInvitationsFragment;
import co.dorsania.patientio.fragment.sharemycare.ShareMyCareNewFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ShareMyCareTest extends AppTestSupport {

    @Test
    public void thePatientInvitesSomeoneAndSeesItPending() throws Exception {
        ShareMyCareActivity share = openShareMyCare().get();
        fillInvitation(share, "jordan@example.com");
        // The invitation is created on mServer; the wait ends once exactly one record exists.
        idleUntil(() -> mServer.records("SharedCareInvitations").size() == 1);
        JsonObject invitation = mServer.records("SharedCareInvitations").get(0).getAsJsonObject();
        assertEquals("patient-1", invitation.get("PatientId").getAsString());
        assertEquals("Pending", invitation.get("State").getAsString());
        // tapTextLater only waits for the text, so this checks that the Pending label appears.
        tapTextLater(share, share.getString(R.string.S_Pending));
    }

    @Test
    public void anInvitationStillSendingWhenTheScreenPausesIsShownPendingAfterItResumes() throws Exception {
        ActivityController<ShareMyCareActivity> controller = openShareMyCare();
        ShareMyCareActivity share = controller.get();
        // the server answers only once the screen has paused and resumed
        synchronized (mServer) {
            fillInvitation(share, "jordan@example.com");
            // Idling the main looper sends the request before the pause, so it is still
            // outstanding while the screen pauses and resumes.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().resume();
        }
        tapTextLater(share, share.getString(R.string.S_Pending));
    }

    @Test
    public void anInvalidEmailIsRefused() throws Exception {
        ShareMyCareActivity share = openShareMyCare().get();
        // An address without an at sign must raise the error dialog and create no record.
        fillInvitation(share, "jordan.example.com");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Valid Email Address Required") != null);
        assertEquals(0, mServer.records("SharedCareInvitations").size());
    }

    @Test
    public void theInviteeAcceptsFromTheirInboxAndSeesTheSharedPatient() throws Exception {
        // The seeded object is the one held in mServer's records, so its State can be polled
        // directly.
        JsonObject invitation = invitation("Pending");
        ActivityController<PatientActivity> home = answerAs(R.string.S_Accept);
        idleUntil(() -> "Accepted".equals(invitation.get("State").getAsString()));
        // Accepting stores the invitee's patient id on the invitation.
        assertEquals("patient-2", invitation.get("ReceivingPatientId").getAsString());
        // the drawer takes its rows from the invitee's record on resume, so the answer's reply must have reached it first
        idleUntil(() -> !Core.data().getUser("patient-2").getLastValue().get().getIncomingSharedCare().isEmpty());
        home.pause().resume();
        idleUntil(() -> drawerRows(home.get()).contains("Pat Rivers"));
    }

    @Test
    public void theInviteeDeclines() throws Exception {
        JsonObject invitation = invitation("Pending");
        ActivityController<PatientActivity> home = answerAs(R.string.S_Decline);
        idleUntil(() -> "Declined".equals(invitation.get("State").getAsString()));
        // After a decline, a resume must not add the inviting patient to the drawer; this is
        // checked once, not polled.
        home.pause().resume();
        assertFalse(drawerRows(home.get()).contains("Pat Rivers"));
    }

    @Test
    public void thePatientRevokesAPendingInvitation() throws Exception {
        JsonObject invitation = invitation("Pending");
        // A pending invitation deleted from the list ends up Revoked.
        deleteTheFirstRow(openShareMyCare().get());
        idleUntil(() -> "Revoked".equals(invitation.get("State").getAsString()));
    }

    @Test
    public void thePatientEndsAnAcceptedShare() throws Exception {
        JsonObject invitation = invitation("Accepted");
        // An accepted invitation deleted the same way ends up Ended.
        deleteTheFirstRow(openShareMyCare().get());
        idleUntil(() -> "Ended".equals(invitation.get("State").getAsString()));
    }

    @Test
    public void aRevokeAfterAPullToRefreshKeepsTheInvitationsItBrought() throws Exception {
        JsonObject first = invitation("Pending");
        ShareMyCareActivity share = openShareMyCare().get();
        ListView list = (ListView) share.findViewById(R.id.list_view);
        // More than one row means the seeded invitation is listed past row zero.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The second invitation is stored only after the list has loaded, so only the pull to
        // refresh can bring it; it reuses the seed helper and then gets its own id, code and first
        // name.
        JsonObject second = invitation("Pending");
        second.addProperty("Id", "SAM01");
        second.addProperty("InvitationCode", "SAM01");
        second.addProperty("FirstName", "Sam");
        // The refresh listener is read from the SwipeRefreshLayout's mListener field by reflection
        // and called directly, as a pull would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(share.findViewById(R.id.swipe_container), "mListener");
        pull.onRefresh();
        // More than three rows means the refreshed list now holds the second invitation.
        idleUntil(() -> list.getAdapter().getCount() > 3);
        deleteTheFirstRow(share);
        idleUntil(() -> "Revoked".equals(first.get("State").getAsString()));
        // The wait ends once the revoked code has left the stored patient record; after that only
        // the code brought by the refresh may remain.
        idleUntil(() -> !sentCodes().contains("JORDAN01"));
        assertEquals(java.util.Arrays.asList("SAM01"), sentCodes());
    }

    /** The codes of the invitations the patient's stored record has sent. */
    private static java.util.List<String> sentCodes() {
        // Reads the last value of patient-1's user kept through Core.data(), so it reflects the
        // app's local copy, not mServer's records.
        return Core.data().getUser("patient-1").getLastValue().get().getSentSharedCareInvitations().stream()
                .map(PendingSharedCareInvitation::getInvitationCode).collect(java.util.stream.Collectors.toList());
    }

    private JsonObject invitation(String state) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("Id", "JORDAN01");
        invitation.addProperty("InvitationCode", "JORDAN01");
        invitation.addProperty("PatientId", "patient-1");
        invitation.addProperty("EmailAddress", "jordan@example.com");
        invitation.addProperty("FirstName", "Jordan");
        invitation.addProperty("LastName", "Lee");
        invitation.addProperty("Relationship", "Child");
        invitation.addProperty("Permission", "ReadOnly");
        invitation.addProperty("SentTime", "2026-12-01T10:00:00");
        invitation.addProperty("State", state);
        // Only an accepted invitation gets a receiving patient id.
        if ("Accepted".equals(state)) {
            invitation.addProperty("ReceivingPatientId", "patient-2");
        }
        // The object itself is added, so later changes through the returned reference show in
        // mServer's records.
        mServer.records("SharedCareInvitations").add(invitation);
        return invitation;
    }

    /** The patient opens Share My Care from their drawer. */
    private static ActivityController<ShareMyCareActivity> openShareMyCare() throws Exception {
        PatientActivity home = openPatientHome().get();
        // The Manage entry of the patient's drawer starts Share My Care, whose intent is read back
        // with nextStarted.
        tapDrawerRow(home, home.getString(R.string.S_Manage));
        return Robolectric.buildActivity(ShareMyCareActivity.class, nextStarted(home)).setup();
    }

    private static void fillInvitation(ShareMyCareActivity share, String email) throws Exception {
        ShareMyCareInvitationsFragment list = fragmentOf(share, ShareMyCareInvitationsFragment.class);
        // The add item is selected on the list fragment directly; the new-invitation fragment
        // appears later, so it is waited for before its fields are filled.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        idleUntil(() -> fragmentOf(share, ShareMyCareNewFragment.class) != null);
        ((EditText) share.findViewById(R.id.first_name_edittext)).setText("Jordan");
        ((EditText) share.findViewById(R.id.last_name_edittext)).setText("Lee");
        ((EditText) share.findViewById(R.id.email_edittext)).setText(email);
        // Done is selected on a fresh lookup of the new-invitation fragment.
        fragmentOf(share, ShareMyCareNewFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
    }

    /** Long-press selection of the first row, then the contextual delete, as the list's action mode offers it. */
    private static void deleteTheFirstRow(ShareMyCareActivity share) throws Exception {
        ListView list = (ListView) share.findViewById(R.id.list_view);
        // Position 1 is the row checked, so the list must hold more than one row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.setItemChecked(1, true);
        // The multi-choice callback and the current action mode are read from ListView's fields by
        // reflection so the delete item is clicked as the action mode would click it.
        AbsListView.MultiChoiceModeListener actions = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        actions.onActionItemClicked(ReflectionHelpers.getField(list, "mChoiceActionMode"), new RoboMenuItem(R.id.menu_delete));
    }

    /** Jordan logs in, opens the inbox and answers the invitation there. */
    private static ActivityController<PatientActivity> answerAs(int answer) throws Exception {
        logIn("jordan@example.com", "Jordan#2026");
        // Opens the home for patient-2 under the invitee's login, with no tab asked for.
        ActivityController<PatientActivity> controller = Robolectric.buildActivity(PatientActivity.class,
                PatientActivity.generateIntent(RuntimeEnvironment.getApplication(), "patient-2", null)).setup();
        PatientActivity home = controller.get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null);
        // Page one is the inbox, matching the inbox tab at index one in the home test.
        pager.setCurrentItem(1);
        tapText(home, "Pat Rivers");
        // The latest dialog is the answer sheet the inbox row opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // the sheet's choices are the items of a list, picked as a tap on the item picks them
        android.widget.AdapterView<?> choices = findView(sheet.getWindow().getDecorView(), android.widget.AdapterView.class);
        // At least two choices must be laid out before they are searched.
        idleUntil(() -> choices.getChildCount() > 1);
        // a fetch of Jordan's record still under way would land after the answer and put back the record from before it
        idleUntil(() -> !Core.data().getUser("patient-2").isDataRefreshing());
        // Each laid-out choice is searched for the answer's text and, on a match, clicked with its
        // position and id; other choices are skipped.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (findText(choices.getChildAt(i), home.getString(answer)) != null) {
                choices.performItemClick(choices.getChildAt(i), i, choices.getItemIdAtPosition(i));
            }
        }
        // The controller is returned so the caller can pause and resume the home after the answer.
        return controller;
    }

    private static void tapTextLater(ShareMyCareActivity share, String text) throws Exception {
        // Only waits for the text to appear; nothing is tapped.
        idleUntil(() -> findText(share.getWindow().getDecorView(), text) != null);
    }
}
