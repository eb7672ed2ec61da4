/*
 * Runs the patient and caregiver inbox flows end to end against the fake server `mServer`, seeded
 * with one conversation `patient-1/org-1` that starts with a single welcome message. Every test
 * starts on the patient home with its pager on the inbox tab. Tests move between screens by
 * building each activity from the intent the previous one started, as reported by `nextStarted`.
 * They then check the server's stored records: messages, unread flags, tags, attachments, video
 * call states and user settings. The last test adds a message to the server directly, delivers a
 * push bundle for it and follows both the notification and the in-app popup.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.InboxConversationsFragment;
import co.dorsania.patientio.fragment.InboxMessageFragment;
import co.dorsania.patientio.notifications.NotificationManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class InboxTest extends AppTestSupport {

    /**
     * The text of the seeded conversation's only message; tests tap it to open the conversation
     * and search for it to know a screen has loaded.
     */
    private static final String WELCOME = "Welcome home, Pat. Reply here with any questions about your recovery.";

    private PatientActivity mHome;

    @Before
    public void openTheInboxTab() throws Exception {
        // Pager page 1 is the inbox tab, which lists the conversation whose welcome text the tests
        // tap.
        mHome = openPatientHome().get();
        ((ViewPager) mHome.findViewById(R.id.pager)).setCurrentItem(1);
    }

    @Test
    public void thePatientReadsTheirConversationAndReplies() throws Exception {
        InboxActivity inbox = openConversation();
        // `Unread` maps party ids to flags, so opening the conversation must clear the patient's
        // flag.
        idleUntil(() -> !conversation().getAsJsonObject("Unread").get("patient-1").getAsBoolean());

        ((EditText) inbox.findViewById(R.id.new_message_edittext)).setText("Feeling better today, thanks.");
        inbox.findViewById(R.id.new_message_send_button).performClick();
        // The count goes from the single seeded message to 2 once the reply is stored.
        idleUntil(() -> conversation().getAsJsonArray("Messages").size() == 2);
        assertEquals("Feeling better today, thanks.", conversation().getAsJsonArray("Messages").get(1).getAsJsonObject().get("Message").getAsString());
        // After the patient's reply, the organisation's side of the conversation becomes unread.
        assertTrue(conversation().getAsJsonObject("Unread").get("org-1").getAsBoolean());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        InboxActivity inbox = openConversation();
        ((EditText) inbox.findViewById(R.id.new_message_edittext)).setText("   ");
        inbox.findViewById(R.id.new_message_send_button).performClick();
        // The condition holds at once, so this only gives `idleUntil` its pass over pending work
        // before the count is checked to still be the seeded 1.
        idleUntil(() -> true);
        assertEquals(1, conversation().getAsJsonArray("Messages").size());
    }

    @Test
    public void aChosenPhotoIsCompressedAndSentAsAnAttachment() throws Exception {
        InboxActivity inbox = openConversation();
        // The gallery result is fed straight to the message fragment with request code 2 and
        // `RESULT_OK`, skipping the system picker.
        messagesOf(inbox).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(galleryPhoto(inbox)));
        inbox.findViewById(R.id.new_message_send_button).performClick();
        idleUntil(() -> conversation().getAsJsonArray("Messages").size() == 2);
        JsonObject attachment = conversation().getAsJsonArray("Messages").get(1).getAsJsonObject().getAsJsonArray("Attachments").get(0).getAsJsonObject();
        assertEquals("image/jpeg", attachment.get("MimeType").getAsString());
        byte[] sent = java.util.Base64.getDecoder().decode(mServer.records("Attachments").get(0).getAsJsonObject().get("Data").getAsString());
        // The two bytes `0xFF 0xD8` are the JPEG start-of-image marker, so the decoded upload must
        // be JPEG data and not the raw picked file.
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
    }

    @Test
    public void aLinkInAMessageShowsThePagesPreview() throws Exception {
        InboxActivity inbox = openConversation();
        ((EditText) inbox.findViewById(R.id.new_message_edittext)).setText("https://127.0.0.1:8089/content/incision");
        inbox.findViewById(R.id.new_message_send_button).performClick();
        // Sending a bare link must make the conversation show the linked page's title, taken from
        // the fake server's content.
        findTextIn(inbox, "Caring for your incision");
    }

    @Test
    public void aNewMessageOffersThePartiesTheServerAllows() throws Exception {
        findTextIn(mHome, WELCOME);
        mHome.provideFab().performClick();
        // The floating action button starts a compose `InboxActivity`, and the parties it offers
        // are what the server allows this patient.
        InboxActivity compose = Robolectric.buildActivity(InboxActivity.class, nextStarted(mHome)).setup().get();
        findTextIn(compose, "Riverside Clinic");
    }

    @Test
    public void theCaregiverOpensTheOrganisationsConversationAndArchivesIt() throws Exception {
        InboxCaregiverActivity caregiver = openCaregiverInbox();
        tapText(caregiver, "Riverside Clinic");
        // The caregiver reaches the conversation in two steps: the organisation's inbox first,
        // then the conversation opened from its message.
        InboxActivity organisation = Robolectric.buildActivity(InboxActivity.class, nextStarted(caregiver)).setup().get();
        tapText(organisation, WELCOME);
        InboxActivity conversation = Robolectric.buildActivity(InboxActivity.class, nextStarted(organisation)).setup().get();
        findTextIn(conversation, WELCOME);
        messagesOf(conversation).onOptionsItemSelected(new RoboMenuItem(R.id.menu_move_to_archive));
        // `Tags` maps each party to a JSON array of tag names; only the organisation's entry is
        // expected to become exactly `["Archive"]`.
        idleUntil(() -> conversation().getAsJsonObject("Tags").has("org-1")
                && "[\"Archive\"]".equals(conversation().getAsJsonObject("Tags").get("org-1").toString()));
    }

    @Test
    public void aVideoCallIsPlacedAndEndedOnTheServer() throws Exception {
        InboxActivity inbox = openConversation();
        messagesOf(inbox).onOptionsItemSelected(new RoboMenuItem(R.id.menu_video_call_btn));
        VideoViewActivity call = Robolectric.buildActivity(VideoViewActivity.class, nextStarted(inbox)).setup().get();
        JsonObject room = mServer.records("VideoCalls").get(0).getAsJsonObject();
        assertEquals("org-1", room.get("RecipientId").getAsString());
        // Tapping Done on the call screen must end the call record with a successful reason.
        tapText(call, call.getString(R.string.S_Done));
        idleUntil(() -> "Ended".equals(room.get("State").getAsString()));
        assertEquals("FinishedSuccessfully", room.get("EndReason").getAsString());
    }

    @Test
    public void theCaregiverEnablesPrivateMessagesAndCallsAPatient() throws Exception {
        InboxCaregiverActivity caregiver = openCaregiverInbox();
        ViewPager tabs = (ViewPager) caregiver.findViewById(R.id.pager);
        // Page 1 exists only once the adapter has more than one page, so the test waits for that
        // before switching.
        idleUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() > 1);
        tabs.setCurrentItem(1);
        tapText(caregiver, caregiver.getString(R.string.S_Enable_Now));
        // `String.valueOf` turns the JSON element into its JSON text, quotes included, and turns a
        // missing field into "null" instead of throwing.
        idleUntil(() -> "\"ByInOrganization\"".equals(String.valueOf(mServer.find("Users", "user-1").getAsJsonObject("Settings").get("AllowableDirectMessaging"))));
        // The caregiver's compose button stays disabled until direct messaging is allowed, so the
        // test waits for it to become enabled.
        idleUntil(() -> caregiver.provideFab().isEnabled());
        caregiver.provideFab().performClick();
        InboxActivity compose = Robolectric.buildActivity(InboxActivity.class, nextStarted(caregiver)).setup().get();
        tapText(compose, "Pat Rivers");
        InboxActivity conversation = Robolectric.buildActivity(InboxActivity.class, nextStarted(compose)).setup().get();
        idleUntil(() -> messagesOf(conversation) != null);
        messagesOf(conversation).onOptionsItemSelected(new RoboMenuItem(R.id.menu_video_call_btn));
        VideoViewActivity call = Robolectric.buildActivity(VideoViewActivity.class, nextStarted(conversation)).setup().get();
        JsonObject room = mServer.records("VideoCalls").get(0).getAsJsonObject();
        // A freshly placed call is stored in state `Calling` before the call screen ends it.
        assertEquals("Calling", room.get("State").getAsString());
        tapText(call, call.getString(R.string.S_Done));
        idleUntil(() -> "Ended".equals(room.get("State").getAsString()));
    }

    @Test
    public void aPushedMessagePopsUpWhileTheAppIsOpen() throws Exception {
        findTextIn(mHome, WELCOME);
        // The new message is added straight into the server's conversation, so the refresh below
        // finds it when the push points at `message-2`.
        JsonObject message = new JsonObject();
        message.addProperty("MessageId", "message-2");
        message.addProperty("SentDateTime", "2026-12-02T10:00:00Z");
        message.addProperty("Message", "Your dressing change is booked for Friday.");
        message.add("Attachments", new com.google.gson.JsonArray());
        message.addProperty("SenderId", "org-1");
        message.addProperty("SenderAgentId", "user-1");
        conversation().getAsJsonArray("Messages").add(message);
        // The bundle says the organisation sent `message-2` to patient `patient-1`, addressed to
        // the logged-in user's id.
        NotificationsManager.deliver(mHome, NotificationManager.NotificationHandler.generateMessageNotificationBundle("",
                Core.settings().getLoggedInUserId().get(), false, "message-2",
                "org-1", MessagingParty.PartyType.ORGANIZATION, "patient-1", MessagingParty.PartyType.PATIENT));
        android.app.NotificationManager notifications = mHome.getSystemService(android.app.NotificationManager.class);
        idleUntil(() -> shadowOf(notifications).size() == 1);
        Intent[] opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
        // The posted notification's last saved intent must open `InboxActivity`.
        assertEquals(InboxActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        // the patient pulls the inbox to refresh it, and the home pops the message
        fragmentOf(mHome, InboxConversationsFragment.class).onActionRefresh();
        // The home shows the new message in a fragment tagged `FTAG_NEW_MESSAGE`, whose text view
        // must carry the pushed message.
        idleUntil(() -> mHome.getSupportFragmentManager().findFragmentByTag("FTAG_NEW_MESSAGE") != null);
        View popup = mHome.getSupportFragmentManager().findFragmentByTag("FTAG_NEW_MESSAGE").getView();
        assertEquals("Your dressing change is booked for Friday.", ((TextView) popup.findViewById(R.id.message_text)).getText().toString());
    }

    private static InboxMessageFragment messagesOf(InboxActivity inbox) {
        return fragmentOf(inbox, InboxMessageFragment.class);
    }

    /** The caregiver logs in and opens their inbox. */
    private static InboxCaregiverActivity openCaregiverInbox() throws Exception {
        // Logging in as the nurse makes the app act for `user-1`, the account whose settings the
        // caregiver tests check.
        logIn("nurse@example.com", "Nurse#2026");
        return Robolectric.buildActivity(InboxCaregiverActivity.class,
                InboxCaregiverActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /**
     * Taps the welcome text on the patient home and builds the `InboxActivity` that the tap
     * started. It returns only once the welcome message shows inside it.
     */
    private InboxActivity openConversation() throws Exception {
        tapText(mHome, WELCOME);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, nextStarted(mHome)).setup().get();
        findTextIn(inbox, WELCOME);
        return inbox;
    }

    private JsonObject conversation() {
        // Conversation records are keyed as patient id, slash, organisation id.
        return mServer.find("Conversations", "patient-1/org-1");
    }

    private static void findTextIn(android.app.Activity activity, String text) throws Exception {
        // Searches the whole decor view, so text in any fragment or dialog of the window's view
        // tree counts.
        idleUntil(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }
}
