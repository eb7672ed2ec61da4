/*
 * One activity serves three inbox screens, chosen by EXTRA_SCREEN: the conversation list, the
 * messages with one other party, and the list of parties a new message can go to. All the static
 * generate methods go through generateIntent, which stores the screen and whichever of the present
 * and other messaging parties are non-null. onCreate reads these back and adds the matching
 * fragment once. showActionBarTitle and setActionbarShowing are public and change the action bar's
 * title, subtitle and visibility.
 */
package co.dorsania.patientio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.InboxConversationsFragment;
import co.dorsania.patientio.fragment.InboxMessageFragment;
import co.dorsania.patientio.fragment.InboxMessagingPartiesFragment;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.util.ArgUtils;

/**
 * The inbox of one messaging party: its conversation list, one conversation with another party,
 * or the list of parties a new message can go to.
 */
public class InboxActivity extends BaseActivity {

    /**
     * Holds one of the three SCREEN_ values below; any other or missing value opens the
     * conversation list.
     */
    private static final String EXTRA_SCREEN = "EXTRA_SCREEN";
    private static final String SCREEN_CONVERSATIONS = "SCREEN_CONVERSATIONS";
    private static final String SCREEN_MESSAGES = "SCREEN_MESSAGES";
    private static final String SCREEN_NEW_MESSAGE = "SCREEN_NEW_MESSAGE";
    private static final String FTAG_INBOX = "FTAG_INBOX";

    public static Intent generateConversationListIntent(Context context, MessagingParty presentParty) {
        return generateIntent(context, SCREEN_CONVERSATIONS, presentParty, null);
    }

    public static Intent generateMessagesIntent(Context context, MessagingParty presentParty, MessagingParty otherParty) {
        return generateIntent(context, SCREEN_MESSAGES, presentParty, otherParty);
    }

    /**
     * The conversation with the other party, from the party whose inbox is open in the calling
     * inbox.
     */
    public static Intent generateMessagesIntent(Context context, MessagingParty otherParty) {
        // Outside an InboxActivity the present party stays null and the intent carries none, so
        // the messages screen gets a null present party.
        MessagingParty presentParty = null;
        if (context instanceof InboxActivity) {
            presentParty = ArgUtils.getPresentMessagingParty(((Activity) context).getIntent()).orNull();
        }
        return generateMessagesIntent(context, presentParty, otherParty);
    }

    public static Intent generateShowNewMessageIntent(Context context, MessagingParty presentParty) {
        return generateIntent(context, SCREEN_NEW_MESSAGE, presentParty, null);
    }

    /**
     * Null parties are left out of the intent; onCreate then reads them back as absent and passes
     * null to the fragment.
     */
    private static Intent generateIntent(Context context, String screen, MessagingParty presentParty, MessagingParty otherParty) {
        Intent intent = new Intent(context, InboxActivity.class);
        intent.putExtra(EXTRA_SCREEN, screen);
        if (presentParty != null) {
            ArgUtils.addPresentMessagingParty(intent, presentParty);
        }
        if (otherParty != null) {
            ArgUtils.addMessagingParty(intent, otherParty);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Starts with the inbox title and no subtitle; a later call to showActionBarTitle replaces
        // both.
        showActionBarTitle(getString(R.string.S_Inbox), null);
        if (savedInstanceState == null) {
            MessagingParty presentParty = ArgUtils.getPresentMessagingParty(getIntent()).orNull();
            MessagingParty otherParty = ArgUtils.getMessagingParty(getIntent()).orNull();
            String screen = getIntent().getStringExtra(EXTRA_SCREEN);
            Fragment fragment;
            // The screen extra picks the fragment: SCREEN_MESSAGES gets both parties,
            // SCREEN_NEW_MESSAGE only the present one, and anything else, including null, falls
            // back to the conversation list.
            if (SCREEN_MESSAGES.equals(screen)) {
                fragment = InboxMessageFragment.newInstance(presentParty, otherParty);
            } else if (SCREEN_NEW_MESSAGE.equals(screen)) {
                fragment = InboxMessagingPartiesFragment.newInstance(presentParty);
            } else {
                fragment = InboxConversationsFragment.newInstance(presentParty);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, FTAG_INBOX)
                    .commit();
        }
    }

    /**
     * Passing null as subTitle clears the subtitle; without an action bar, both calls are skipped.
     */
    public void showActionBarTitle(String title, String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);
        }
    }

    /**
     * Does nothing when there is no support action bar.
     */
    public void setActionbarShowing(boolean showing) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (showing) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }
}
