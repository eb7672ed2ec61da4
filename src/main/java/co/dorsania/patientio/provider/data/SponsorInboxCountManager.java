package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.SponsorConversationMetaData;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * The unread conversation counts of a sponsor's organizations: seeded from the sponsor's
 * conversation metadata on the server, then kept current by the organizations' conversation
 * managers. The total is the sum over the organizations.
 */
public class SponsorInboxCountManager {

    private final String mSponsorId;
    private final Map<String, Integer> mOrgUnreadCounts = new HashMap<>();
    private final BehaviorSubject<Integer> mUnreadCountSubject = BehaviorSubject.create();
    private Subscription mMetaDataSubscription;

    public SponsorInboxCountManager(String sponsorId) {
        mSponsorId = sponsorId;
    }

    public void cleanUp() {
        if (mMetaDataSubscription != null) {
            mMetaDataSubscription.unsubscribe();
        }
        mUnreadCountSubject.onCompleted();
    }

    /**
     * The total unread count; the first subscription fetches the sponsor's metadata.
     */
    public Observable<Integer> getUnreadCountObservable() {
        if (mMetaDataSubscription == null) {
            mMetaDataSubscription = Core.session().getSponsorConversationMetaData(mSponsorId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::setMetaData,
                            throwable -> Timber.e(throwable, "Failure fetching conversation metadata of sponsor " + mSponsorId));
        }
        return mUnreadCountSubject.asObservable();
    }

    public synchronized boolean hasOrgCount(String orgId) {
        return mOrgUnreadCounts.containsKey(orgId);
    }

    /**
     * Sets one organization's count; the new total is emitted when notify is set.
     */
    public synchronized void setOrgUnreadCount(String orgId, int unreadCount, boolean notify) {
        mOrgUnreadCounts.put(orgId, unreadCount);
        if (notify) {
            mUnreadCountSubject.onNext(getTotal());
        }
    }

    private synchronized void setMetaData(SponsorConversationMetaData metaData) {
        mOrgUnreadCounts.clear();
        if (metaData.getOrganizationUnreadCounts() != null) {
            mOrgUnreadCounts.putAll(metaData.getOrganizationUnreadCounts());
        }
        mUnreadCountSubject.onNext(getTotal());
    }

    private int getTotal() {
        int total = 0;
        for (Integer count : mOrgUnreadCounts.values()) {
            total += count != null ? count : 0;
        }
        return total;
    }
}
