package co.dorsania.patientio.provider;

import android.content.Context;

import co.dorsania.patientio.provider.data.SponsorInboxCountManager;
import co.dorsania.patientio.sdk.model.MessagingParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

import timber.log.Timber;

/**
 * Hands out one manager per id and keeps it until logout, so repeated calls for the same party,
 * patient or organization share state.
 */
public class InboxManager {

    private Map<String, PendingSharedCareManager> mPendingSharedCareManagers = new HashMap<>();
    private Map<String, ConversationManager> mConversationManagers = new HashMap<>();
    private Map<String, SponsorInboxCountManager> mSponsorInboxCountManagers = new HashMap<>();

    private List<Subscription> mCountSubs = new ArrayList<>();

    private Context mContext;

    public InboxManager(final Context context) {
        mContext = context;
    }

    /**
     * Count subscriptions are cancelled first so no pending unread update can reach a sponsor
     * manager while the maps are being cleared.
     */
    public void onLogout() {
        for (Subscription sub : mCountSubs) {
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
        mCountSubs.clear();

        for (ConversationManager man : mConversationManagers.values()) {
            man.cleanUp();
        }

        mConversationManagers.clear();
        for (PendingSharedCareManager man : mPendingSharedCareManagers.values()) {
            man.cleanUp();
        }

        mPendingSharedCareManagers.clear();

        for (SponsorInboxCountManager man : mSponsorInboxCountManagers.values()) {
            man.cleanUp();
        }

        mSponsorInboxCountManagers.clear();
    }

    public ConversationManager conversations(final MessagingParty messagingParty) {
        if (!mConversationManagers.containsKey(messagingParty.getId())) {
            mConversationManagers.put(messagingParty.getId(), new ConversationManager(mContext, messagingParty));

            // Only organization parties feed sponsor counts; other party types get a conversation
            // manager with no count subscription.
            if (messagingParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                // The count stream is deduplicated, then debounced by 250 ms, so a burst of
                // changes produces a single update carrying the last value.
                mCountSubs.add(mConversationManagers.get(messagingParty.getId())
                        .getGlobalUnreadConversationCountStream()
                        .distinctUntilChanged()
                        .debounce(250, TimeUnit.MILLISECONDS)
                        .subscribe(totalUnreadToday -> {
                            // Only sponsor managers that already track this organization are
                            // updated; an organization with no sponsor manager yet is skipped, not
                            // added.
                            if (mSponsorInboxCountManagers != null && mSponsorInboxCountManagers.size() > 0) {
                                for (String sponsorId : mSponsorInboxCountManagers.keySet()) {
                                    if (mSponsorInboxCountManagers.get(sponsorId).hasOrgCount(messagingParty.getId())) {
                                        mSponsorInboxCountManagers.get(sponsorId)
                                                .setOrgUnreadCount(
                                                        messagingParty.getId(),
                                                        totalUnreadToday,
                                                        true);
                                    }
                                }
                            }
                        }, throwable -> Timber.e(throwable, "Failure in conversations() mCountSubs"))
                );
            }
        }

        return mConversationManagers.get(messagingParty.getId());
    }

    public PendingSharedCareManager pendingSharedCare(final String patientId) {
        if (!mPendingSharedCareManagers.containsKey(patientId)) {
            mPendingSharedCareManagers.put(patientId, new PendingSharedCareManager(patientId));
        }

        return mPendingSharedCareManagers.get(patientId);
    }

    public SponsorInboxCountManager sponsorCounts(final String orgId) {
        if (!mSponsorInboxCountManagers.containsKey(orgId)) {
            mSponsorInboxCountManagers.put(orgId, new SponsorInboxCountManager(orgId));
        }

        return mSponsorInboxCountManagers.get(orgId);
    }
}
