package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InboxTest extends AppTestSupport {

    private static final String WELCOME = "Welcome home, Pat. Reply here with any questions about your recovery.";

    private PatientActivity mHome;

    @Before
    public void openTheInboxTab() throws Exception {
        mHome = openPatientHome().get();
        ((ViewPager) mHome.findViewById(R.id.pager)).setCurrentItem(1);
    }

    @Test
    public void thePatientReadsTheirConversationAndReplies() throws Exception {
        tapText(mHome, WELCOME);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, nextStarted(mHome)).setup().get();
        findTextIn(inbox, WELCOME);
        idleUntil(() -> !conversation().getAsJsonObject("Unread").get("patient-1").getAsBoolean());

        ((EditText) inbox.findViewById(R.id.new_message_edittext)).setText("Feeling better today, thanks.");
        inbox.findViewById(R.id.new_message_send_button).performClick();
        idleUntil(() -> conversation().getAsJsonArray("Messages").size() == 2);
        assertEquals("Feeling better today, thanks.", conversation().getAsJsonArray("Messages").get(1).getAsJsonObject().get("Message").getAsString());
        assertTrue(conversation().getAsJsonObject("Unread").get("org-1").getAsBoolean());
    }

    private JsonObject conversation() {
        return mServer.find("Conversations", "patient-1/org-1");
    }

    private static void findTextIn(android.app.Activity activity, String text) throws Exception {
        idleUntil(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }
}
