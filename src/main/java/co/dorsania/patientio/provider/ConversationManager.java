package co.dorsania.patientio.provider;

import android.content.Context;

import co.dorsania.androidrxtools.ObservableLocker;
import co.dorsania.androidrxtools.ObservableRouter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.server.model.ConversationUpdateBindingModel;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.joda.time.LocalDateTime;

import retrofit2.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * The conversation list of one messaging party: pages of conversation summaries from the server,
 * one MessageManager per other party, the global unread count, and the archive and unread updates
 * sent for a conversation.
 */
public class ConversationManager {

    private static final String TAG_ARCHIVE = "Archive";

    private Context mContext;
    private MessagingParty mPresentMessagingParty;

    private final Map<String, MessageManager> mMessageManagers = Collections.synchronizedMap(new LinkedHashMap<String, MessageManager>());
    private final BehaviorSubject<List<MessageManager>> mMessageManagerSubject = BehaviorSubject.create();

    private ObservableRouter<ConversationCollection> mRouter;
    private final List<Subscription> mCollectionSubscriptions = new ArrayList<>();
    private Subscription mRouterErrorSubscription;
    private final ObservableLocker mLocker = new ObservableLocker();

    private LocalDateTime mNextPageToken;
    private final BehaviorSubject<Boolean> mHasNextPageSubject = BehaviorSubject.create(false);
    private final BehaviorSubject<Integer> mGlobalUnreadSubject = BehaviorSubject.create();

    private final PublishSubject<Optional<Throwable>> mPagingErrorSubject = PublishSubject.create();
    private final PublishSubject<Optional<Throwable>> mRouterErrorSubject = PublishSubject.create();

    private final Set<String> mUpdatingPartyIds = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> mArchivingPartyIds = Collections.synchronizedSet(new HashSet<String>());
    private final List<Subscription> mUpdateSubscriptions = new ArrayList<>();

    public ConversationManager(Context context, MessagingParty presentMessagingParty) {
        mContext = context;
        mPresentMessagingParty = presentMessagingParty;
    }

    /**
     * Stops every request and completes the streams; the manager cannot be reused after this.
     */
    public void cleanUp() {
        for (Subscription subscription : mCollectionSubscriptions) {
            subscription.unsubscribe();
        }
        for (Subscription subscription : mUpdateSubscriptions) {
            subscription.unsubscribe();
        }
        if (mRouterErrorSubscription != null) {
            mRouterErrorSubscription.unsubscribe();
        }
        mLocker.cancelAll();
        if (mRouter != null) {
            mRouter.complete();
        }
        for (MessageManager manager : getMessageManagers()) {
            manager.cleanUp();
        }
        mMessageManagers.clear();
        mMessageManagerSubject.onCompleted();
        mHasNextPageSubject.onCompleted();
        mGlobalUnreadSubject.onCompleted();
        mPagingErrorSubject.onCompleted();
        mRouterErrorSubject.onCompleted();
    }

    /**
     * The router of the newest page of conversations, created on first use.
     */
    public ObservableRouter<ConversationCollection> getRouter() {
        if (mRouter == null) {
            mRouter = new ObservableRouter<>(() -> generateFetch(null));
            subscribeToCollection(mRouter.valueStream());
            mRouterErrorSubscription = Observable
                    .merge(
                            mRouter.errorStream().map(throwable -> Optional.of(throwable)),
                            mRouter.valueStream().map(collection -> Optional.<Throwable>absent()))
                    .subscribe(mRouterErrorSubject::onNext,
                            throwable -> Timber.e(throwable, "Failure in mRouterErrorSubscription"));
        }
        return mRouter;
    }

    public void refreshData() {
        getRouter().refreshData(false);
    }

    /**
     * Fetches the conversations older than those held, once at a time per page.
     */
    public void fetchNextPage() {
        if (mNextPageToken == null) {
            refreshData();
            return;
        }
        String fetchKey = mNextPageToken.toString();
        if (mHasNextPageSubject.getValue() && !mLocker.hasKey(fetchKey)) {
            subscribeToCollection(mLocker.observe(fetchKey, generateFetch(mNextPageToken)));
        }
    }

    /**
     * The manager of the conversation with the other party, made on first request.
     */
    public MessageManager messages(MessagingParty otherMessagingParty) {
        synchronized (mMessageManagers) {
            MessageManager manager = mMessageManagers.get(otherMessagingParty.getId());
            if (manager == null) {
                manager = new MessageManager(mContext, mPresentMessagingParty, otherMessagingParty);
                mMessageManagers.put(otherMessagingParty.getId(), manager);
            }
            return manager;
        }
    }

    public List<MessageManager> getMessageManagers() {
        synchronized (mMessageManagers) {
            return new ArrayList<>(mMessageManagers.values());
        }
    }

    /**
     * The managers of every conversation held, again after each change; fetching starts on
     * subscription.
     */
    public Observable<List<MessageManager>> getMessageManagerStream() {
        getRouter();
        return mMessageManagerSubject.asObservable();
    }

    public Observable<Integer> getGlobalUnreadConversationCountStream() {
        getRouter();
        return mGlobalUnreadSubject.asObservable();
    }

    public Observable<Boolean> hasNextPageStream() {
        return mHasNextPageSubject.asObservable();
    }

    public Observable<Optional<Throwable>> getPagingErrorStream() {
        return mPagingErrorSubject.asObservable();
    }

    public Observable<Optional<Throwable>> getRouterErrorStream() {
        return mRouterErrorSubject.asObservable();
    }

    public boolean isConvoUpdating(MessagingParty otherMessagingParty) {
        return mUpdatingPartyIds.contains(otherMessagingParty.getId());
    }

    public boolean isConvoArchiving(MessagingParty otherMessagingParty) {
        return mArchivingPartyIds.contains(otherMessagingParty.getId());
    }

    /**
     * Marks the conversation read or unread, here at once and then on the server; nothing is sent
     * when it already is.
     */
    public void updateConversationUnreadState(MessagingParty otherMessagingParty, boolean unread) {
        MessageManager manager = messages(otherMessagingParty);
        if (manager.getUnread() == unread) {
            return;
        }
        manager.setUnread(unread);
        ConversationUpdateBindingModel model = new ConversationUpdateBindingModel();
        model.setUnread(unread);
        sendUpdate(otherMessagingParty, model, false);
    }

    /**
     * Moves the conversation to the archive or back to the inbox and sets its unread state. With a
     * message id the server applies it only while that is still the conversation's last message.
     */
    public void updateConversation(MessagingParty otherMessagingParty, boolean archive, boolean unread, Optional<String> updateIfLastMessageId) {
        ConversationUpdateBindingModel model = new ConversationUpdateBindingModel();
        model.setTags(Collections.singletonList(archive ? TAG_ARCHIVE : Conversation.TAG_INBOX));
        model.setUnread(unread);
        model.setUpdateIfLastMessageId(updateIfLastMessageId.orNull());
        sendUpdate(otherMessagingParty, model, archive);
    }

    private void sendUpdate(final MessagingParty otherParty, final ConversationUpdateBindingModel model, boolean archive) {
        final String otherId = otherParty.getId();
        mUpdatingPartyIds.add(otherId);
        if (archive) {
            mArchivingPartyIds.add(otherId);
        }
        publishManagers();
        mUpdateSubscriptions.add(generateUpdate(otherParty, model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    mUpdatingPartyIds.remove(otherId);
                    mArchivingPartyIds.remove(otherId);
                })
                .subscribe(response -> {
                    MessageManager manager = messages(otherParty);
                    if (model.getTags() != null) {
                        manager.setTags(new HashSet<>(model.getTags()));
                    }
                    if (model.getUnread() != null) {
                        manager.setUnread(model.getUnread());
                    }
                    refreshData();
                }, throwable -> {
                    Timber.e(throwable, "Failure updating conversation with " + otherId);
                    publishManagers();
                }));
    }

    private Observable<Response<ResponseBody>> generateUpdate(MessagingParty otherParty, ConversationUpdateBindingModel model) {
        final String sponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
        final String presentId = mPresentMessagingParty.getId();
        switch (mPresentMessagingParty.getPartyType()) {
            case PATIENT:
                return otherParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION
                        ? Core.session().updatePatientOrganizationConversation(presentId, sponsorId, otherParty.getId(), model)
                        : Core.session().updatePatientUserConversation(presentId, sponsorId, otherParty.getId(), model);
            case USER:
                return Core.session().updateUserPatientConversation(sponsorId, presentId, otherParty.getId(), model);
            default:
                return Core.session().updateOrganizationPatientConversation(sponsorId, presentId, otherParty.getId(), model);
        }
    }

    /**
     * One page of the present party's conversations, older than the given time when there is one;
     * nothing while messaging is disabled for the party.
     */
    private Observable<ConversationCollection> generateFetch(final LocalDateTime olderThan) {
        return Core.data().getMessagingEnabledForPartyStream(mPresentMessagingParty).take(1).flatMap(messagingEnabled -> {
            if (!messagingEnabled) {
                return Observable.empty();
            }
            final String sponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
            final String presentId = mPresentMessagingParty.getId();
            switch (mPresentMessagingParty.getPartyType()) {
                case PATIENT:
                    return Core.session().getPatientConversations(presentId, null, null, olderThan);
                case USER:
                    return Core.session().getUserConversations(sponsorId, presentId, null, null, olderThan);
                default:
                    return Core.session().getOrganizationConversations(sponsorId, presentId, null, null, olderThan);
            }
        });
    }

    private void subscribeToCollection(Observable<ConversationCollection> collectionObservable) {
        for (int i = mCollectionSubscriptions.size() - 1; i >= 0; i--) {
            if (mCollectionSubscriptions.get(i).isUnsubscribed()) {
                mCollectionSubscriptions.remove(i);
            }
        }
        mCollectionSubscriptions.add(collectionObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    mPagingErrorSubject.onNext(Optional.<Throwable>absent());
                    if (collection == null) {
                        return;
                    }
                    for (Conversation conversation : collection.getConversationList()) {
                        if (conversation.getOtherParty() != null) {
                            messages(conversation.getOtherParty()).mergeWithConversationSummary(conversation);
                        }
                    }
                    if (collection.getNextPageToken().isPresent()
                            && (mNextPageToken == null || collection.getNextPageToken().get().isBefore(mNextPageToken))) {
                        mNextPageToken = collection.getNextPageToken().get();
                        mHasNextPageSubject.onNext(collection.getPreviousConversationCount() > 0);
                    } else if (mNextPageToken == null) {
                        mHasNextPageSubject.onNext(false);
                    }
                    mGlobalUnreadSubject.onNext(collection.getGlobalUnreadConversationCount());
                    publishManagers();
                }, throwable -> {
                    Timber.e(throwable, "conversation list error");
                    mPagingErrorSubject.onNext(Optional.of(throwable));
                }));
    }

    private void publishManagers() {
        mMessageManagerSubject.onNext(getMessageManagers());
    }
}
