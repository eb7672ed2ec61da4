/*
 * Keeps a live, in-memory copy of one conversation between the present messaging party and one
 * other party, and republishes every change on RxJava subjects. Fetched Conversation objects, from
 * the router, paging or summaries, all pass through subscribeToConversation. That method moves the
 * paging cursor, learns parties, upserts messages and overwrites unread, last-read and tag state.
 * upsertMessage feeds the insert and update subjects, which in turn drive a debounced full-list
 * stream and the newest-message tracker. send and resend upload a message and show it locally as
 * pending, then as delivered or failed. After cleanUp every subject is completed, so later changes
 * reach no subscriber.
 */
package co.dorsania.patientio.provider;

import android.content.Context;
import android.text.TextUtils;

import co.dorsania.androidrxtools.ObservableLocker;
import co.dorsania.androidrxtools.ObservableRouter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessageAttachment;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.server.model.MessageSentViewModel;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.StringUtils;

import com.google.common.base.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Manages the messaging history
 */

public class MessageManager {

    /**
     * Passed to the router's keepFresh when the manager becomes active, so an open conversation is
     * refetched every 30 seconds.
     */
    private static final Long ACTIVE_REFRESH_INTERVAL_SECONDS = 30L;

    private Context mContext;
    private MessagingParty mPresentMessagingParty;
    private MessagingParty mOtherMessagingParty;
    /**
     * Parties learned from fetched conversations, keyed by party id; getMessagingPartyForId
     * consults it only after the present and other party.
     */
    private HashMap<String, MessagingParty> mParties;

    /**
     * Created lazily by getRouter; it stays null until then, which is why isLoading, setActive and
     * cleanUp test it before use.
     */
    private ObservableRouter<Conversation> mRouter;

    private boolean mActive = false;

    /**
     * Both lists are pruned of finished subscriptions before each new one is added, and everything
     * left is unsubscribed in cleanUp.
     */
    private List<Subscription> mConversationSubscriptions;
    private List<Subscription> mSendingSubscriptions;

    /**
     * Keyed by the oldest-date string in fetchNextPage, so a second request for the same page
     * while one is outstanding is not started.
     */
    private ObservableLocker mLocker;

    private boolean mUnread;
    private PublishSubject<Boolean> mUnreadSubject;

    private LocalDateTime mRecipientLastReadDateTime;
    private PublishSubject<LocalDateTime> mRecipientLastReadDateTimeSubject;

    private Set<String> mTags;
    private PublishSubject<Set<String>> mTagsSubject;

    /**
     * Keyed by sending id while a locally sent message still carries one, otherwise by message id.
     * It is concurrent because mChangeSubscription reads it on a computation thread while upserts
     * run elsewhere.
     */
    private Map<String, Message> mMessages;
    private PublishSubject<Message> mInsertSubject;
    private PublishSubject<Message> mUpdateSubject;
    private PublishSubject<List<Message>> mChangeSubject;
    private Subscription mChangeSubscription;

    private Message mNewestMessage;
    private PublishSubject<Message> mNewestMessageSubject;
    private Subscription mNewestMessageSubscription;

    /**
     * The oldest next-page token seen so far; null until an expanded conversation with a token
     * arrives. It serves as both the paging cursor and the locker key.
     */
    private LocalDateTime mOldestMessageDate;
    private BehaviorSubject<LocalDateTime> mOldestMessageDateSubject;

    /**
     * Starts at Integer.MAX_VALUE, meaning unknown, so the first previous-message count received
     * always replaces it; hasMoreMessages stays true until then.
     */
    private int mMessagesRemaining;
    private BehaviorSubject<Integer> mMessagesRemainingSubject;

    private PublishSubject<Optional<Throwable>> mPagingErrorSubject;
    private Throwable mPagingError;

    private PublishSubject<Optional<Throwable>> mRouterErrorSubject;
    private Subscription mRouterErrorSubscription;
    private Throwable mRouterError;

    /**
     * Collections are built before init because init adds the default tag to mTags and seeds a
     * BehaviorSubject from mMessagesRemaining.
     */
    public MessageManager(Context context, MessagingParty presentMessagingParty, MessagingParty otherMessagingParty) {
        mMessages = new ConcurrentHashMap<>();
        mParties = new HashMap<>();

        mConversationSubscriptions = new ArrayList<>();
        mSendingSubscriptions = new ArrayList<>();

        mMessagesRemaining = Integer.MAX_VALUE;
        mTags = new HashSet<>();
        mUnread = false;

        init(context, presentMessagingParty, otherMessagingParty);
    }

    private void init(Context context, MessagingParty presentMessagingParty, MessagingParty otherMessagingParty) {
        mContext = context;
        // Default tag until a received conversation's tags replace the set through setTags.
        mTags.add("Inbox");
        mPresentMessagingParty = presentMessagingParty;
        mOtherMessagingParty = otherMessagingParty;

        mUnreadSubject = PublishSubject.create();

        mRecipientLastReadDateTimeSubject = PublishSubject.create();

        mTagsSubject = PublishSubject.create();

        mNewestMessageSubject = PublishSubject.create();

        mInsertSubject = PublishSubject.create();
        mUpdateSubject = PublishSubject.create();
        mChangeSubject = PublishSubject.create();

        // Unlike the PublishSubjects, these replay their latest value to new subscribers, so
        // hasMoreMessagesStream starts with current state without a startWith.
        mMessagesRemainingSubject = BehaviorSubject.create(mMessagesRemaining);
        // The cast selects the initial-value overload so the subject starts by emitting null,
        // meaning no cursor yet.
        mOldestMessageDateSubject = BehaviorSubject.create((LocalDateTime) null);

        mPagingErrorSubject = PublishSubject.create();

        mRouterErrorSubject = PublishSubject.create();

        // Debouncing the merged inserts and updates by 200 ms turns a burst into one snapshot. For
        // example, 30 upserts from one fetched page arriving within 200 ms produce a single
        // getMessages list on mChangeSubject.
        mChangeSubscription = Observable
                .merge(mInsertSubject.asObservable().onBackpressureBuffer(), mUpdateSubject.asObservable())
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .subscribe(
                        message -> mChangeSubject.onNext(getMessages()),
                        throwable -> Timber.e(throwable, "Failure in mChangeSubscription"));

        // Has no scheduler, so it runs synchronously on whichever thread calls upsertMessage and
        // is current before that call returns.
        mNewestMessageSubscription = Observable
                .merge(mInsertSubject.asObservable(), mUpdateSubject.asObservable())
                .subscribe(
                        message -> {
                            // Three cases republish: the first message seen; a changed copy of the
                            // current newest message, such as a status change; or a later sent
                            // time. For example, with newest at 10:00 an update to a 09:00 message
                            // is ignored, while a 10:05 message replaces it.
                            if (mNewestMessage == null) {
                                mNewestMessage = message;
                                mNewestMessageSubject.onNext(mNewestMessage); // first new message
                            } else if (mNewestMessage.getMessageId().equals(message.getMessageId()) && !mNewestMessage.equals(message)) {
                                mNewestMessage = message;
                                mNewestMessageSubject.onNext(mNewestMessage); // newest message update
                            } else if (mNewestMessage.getSentTime().isBefore(message.getSentTime())) {
                                mNewestMessage = message;
                                mNewestMessageSubject.onNext(mNewestMessage); // newest message change
                            }
                        },
                        throwable -> Timber.e(throwable, "Failure in mNewestMessageSubscription")
                );

        mLocker = new ObservableLocker();
    }

    /**
     * Deactivates first so the router stops refreshing, then drops every subscription and locker
     * fetch before completing the subjects, so no further work can emit into completed subjects.
     */
    public void cleanUp() {
        setActive(false);
        for (Subscription subscription : mConversationSubscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        for (Subscription subscription : mSendingSubscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        if(mChangeSubscription != null && !mChangeSubscription.isUnsubscribed()) {
            mChangeSubscription.unsubscribe();
        }
        if(mNewestMessageSubscription != null && !mNewestMessageSubscription.isUnsubscribed()) {
            mNewestMessageSubscription.unsubscribe();
        }
        if(mRouterErrorSubscription != null && !mRouterErrorSubscription.isUnsubscribed()) {
            mRouterErrorSubscription.unsubscribe();
        }
        mLocker.cancelAll();

        if (mRouter != null) {
            mRouter.complete();
        }

        mMessages.clear();

        mOldestMessageDateSubject.onCompleted();
        mMessagesRemainingSubject.onCompleted();
        mRecipientLastReadDateTimeSubject.onCompleted();
        mTagsSubject.onCompleted();
        mNewestMessageSubject.onCompleted();
        mInsertSubject.onCompleted();
        mUpdateSubject.onCompleted();
        mChangeSubject.onCompleted();
        mPagingErrorSubject.onCompleted();
        mRouterErrorSubject.onCompleted();
    }

    /**
     * The router's fetch is an unbounded full refresh. Its values feed subscribeToConversation,
     * and errors map to a present Optional while any later value maps to absent. A successful
     * refresh therefore clears a previous router error.
     */
    public ObservableRouter<Conversation> getRouter() {
        if(mRouter == null) {
            Timber.d("getRouter() for " + mOtherMessagingParty.getDisplayName());
            // The lambda defers building the fetch observable until the router asks for it, so
            // each refresh calls generateFetchAllUpToData again.
            mRouter = new ObservableRouter<>(() -> generateFetchAllUpToData(null, null));
            subscribeToConversation(mRouter.valueStream());
            mRouterErrorSubscription =  Observable
                    .merge(
                        mRouter.errorStream().flatMap(throwable -> Observable.just(Optional.of(throwable))),
                        mRouter.valueStream().flatMap(conversation -> Observable.just(Optional.<Throwable>absent()))
                    )
                    .subscribe(
                            throwableOptional -> setRouterError(throwableOptional.orNull()),
                            throwable -> Timber.e(throwable, "Failure in mRouterErrorSubscription")
                    );
        }
        return mRouter;
    }

    /**
     * Unchanged values are ignored. Activating creates the router if needed and starts the
     * 30-second refresh; deactivating never creates one.
     */
    public void setActive(boolean active) {
        if(active != mActive) {
            mActive = active;
            if (mActive) {
                getRouter().keepFresh(ACTIVE_REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS);
            } else {
                if(mRouter != null) {
                    mRouter.letSpoil();
                }
            }
        }
    }

    /**
     * Tries the sender agent id first, falling back to the logged-in user's cached profile when
     * that id is the logged-in user but no known party matches. Then it tries the sender id, and
     * returns null if neither resolves.
     */
    public MessagingParty getMessagingPartyForMessage(Message message) {
        MessagingParty messagingParty;
        // try sender agent id first
        if (!TextUtils.isEmpty(message.getSenderAgentId())) {
            messagingParty = getMessagingPartyForId(message.getSenderAgentId());
            if (messagingParty == null) {
                // if sender agent id is logged in user and not set, create new messaging party
                if (Core.data().getLoggedInUserIdValue().isPresent()
                        && Core.data().getLoggedInUserIdValue().get().equals(message.getSenderAgentId())
                        && Core.data().getUser(Core.data().getLoggedInUserIdValue().get()).getLastValue().isPresent()) {
                    // Builds a party from the cached user without adding it to mParties, so the
                    // same lookup is repeated for each such message.
                    messagingParty = MessagingPartyUtils.getMessagingPartyForUser(Core.data().getUser(Core.data().getLoggedInUserIdValue().get()).getLastValue().get());
                }
            }
            if(messagingParty != null) {
                return messagingParty;
            }
        }
        // try sender id second
        if (!TextUtils.isEmpty(message.getSenderId())) {
            messagingParty = getMessagingPartyForId(message.getSenderId());
            if(messagingParty != null) {
                return messagingParty;
            }
        }
        return null;
    }

    /**
     * Checks the present party, then the other party, then learned parties; a null or empty id
     * returns null without lookup.
     */
    public MessagingParty getMessagingPartyForId(String partyId) {
        if (!TextUtils.isEmpty(partyId)) {
            if (mPresentMessagingParty != null) {
                if (mPresentMessagingParty.getId().equals(partyId)) {
                    return mPresentMessagingParty;
                }
            }
            if (mOtherMessagingParty != null) {
                if (mOtherMessagingParty.getId().equals(partyId)) {
                    return mOtherMessagingParty;
                }
            }
            if (mParties.containsKey(partyId)) {
                return mParties.get(partyId);
            }
        }
        return null;
    }

    public boolean isActive() {
        return mActive;

    }

    /**
     * False before the router exists, since nothing can be refreshing then.
     */
    public boolean isLoading() {
        return mRouter != null && mRouter.isDataRefreshing();
    }

    public void refreshData() {
        // Creates the router on first use; false is passed through to the router's refreshData
        // unchanged.
        getRouter().refreshData(false);
    }

    public String getId() {
        return mOtherMessagingParty.getId();
    }

    public boolean getUnread() {
        return mUnread;
    }

    public LocalDateTime getRecipientLastReadDateTime() {
        return mRecipientLastReadDateTime;
    }

    /**
     * Returns a copy so callers cannot change the manager's tag set.
     */
    public Set<String> getTags() {
        return new HashSet<>(mTags);
    }

    public List<Message> getMessages() {
        // A snapshot in map iteration order, which is not sorted by sent time.
        return new ArrayList<>(mMessages.values());
    }

    public MessagingParty getOtherMessagingParty() {
        return mOtherMessagingParty;
    }

    private Optional<Throwable> getPagingError() {
        return Optional.fromNullable(mPagingError);
    }

    public Optional<Throwable> getRouterError() {
        return Optional.fromNullable(mRouterError);
    }

    public Observable<Boolean> getUnreadStream() {
        // PublishSubjects do not replay, so each stream getter prepends the current value to give
        // new subscribers the present state at once.
        return mUnreadSubject.asObservable()
                .startWith(getUnread());
    }

    public Observable<LocalDateTime> getRecipientLastReadDateTimeStream() {
        return mRecipientLastReadDateTimeSubject.asObservable()
                .startWith(getRecipientLastReadDateTime());
    }

    public Observable<Set<String>> getTagsStream() {
        return mTagsSubject.asObservable()
                .startWith(getTags());
    }

    public Observable<Message> getMessageInsertStream() {
        return mInsertSubject.asObservable();
    }

    public Observable<Message> getMessageUpdateStream() {
        return mUpdateSubject.asObservable();
    }

    public Observable<List<Message>> getMessagesStream() {
        return mChangeSubject.asObservable()
                .startWith(getMessages());
    }

    public Observable<Optional<Throwable>> getPagingErrorStream() {
        return mPagingErrorSubject.asObservable()
                .startWith(getPagingError());
    }

    public Observable<Optional<Throwable>> getRouterErrorStream() {
        return mRouterErrorSubject.asObservable()
                .startWith(getRouterError());
    }

    public Optional<Message> getNewestMessage() {
        return Optional.fromNullable(mNewestMessage);
    }

    public Observable<Message> getNewestMessageStream() {
        // The current newest message is prepended only when one exists, so a subscriber before any
        // message sees only real messages.
        Observable<Message> newestMessageObservable = mNewestMessageSubject.asObservable();
        if(getNewestMessage().isPresent()) {
            newestMessageObservable = newestMessageObservable.startWith(getNewestMessage().get());
        }
        return newestMessageObservable;
    }

    /**
     * Emits on every call, even when the value is unchanged.
     */
    public void setUnread(boolean unread) {
        mUnread = unread;
        mUnreadSubject.onNext(unread);
    }

    public void setRecipientLastReadDateTime(LocalDateTime recipientLastReadDateTime) {
        // Emits only on change, but a null current value always passes. For example, null followed
        // by null emits null again, while 10:00 followed by 10:00 emits nothing.
        if(mRecipientLastReadDateTime == null || !mRecipientLastReadDateTime.equals(recipientLastReadDateTime)) {
            mRecipientLastReadDateTime = recipientLastReadDateTime;
            mRecipientLastReadDateTimeSubject.onNext(getRecipientLastReadDateTime());
        }
    }

    public void setTags(Set<String> tags) {
        mTags.clear();
        // A null set empties the tags, removing the default tag too.
        mTags.addAll(tags == null ? new HashSet<>() : tags);
        mTagsSubject.onNext(getTags());
    }

    private void setPagingError(Throwable pagingError) {
        mPagingError = pagingError;
        mPagingErrorSubject.onNext(Optional.fromNullable(mPagingError));
    }

    private void setRouterError(Throwable routerError) {
        mRouterError = routerError;
        mRouterErrorSubject.onNext(Optional.fromNullable(mRouterError));
    }

    /**
     * Blanks the paging fields on a copy. A total count of -1 makes subscribeToConversation skip
     * the cursor and remaining-count branch, so a summary can update parties, messages, unread and
     * tags without moving paging state.
     */
    public void mergeWithConversationSummary(Conversation conversation) {
        Conversation convoCopy = new Conversation(conversation);
        convoCopy.setNextPageToken(null);
        convoCopy.setTotalMessageCount(-1);
        convoCopy.setNextMessageCount(-1);
        convoCopy.setPreviousMessageCount(-1);
        subscribeToConversation(Observable.just(convoCopy));
    }

    /**
     * Upserts a message and fires an insert or update event. A local send keyed "s1" is inserted
     * as pending. Its delivered copy still carries "s1" but has message id "m9", so it is moved to
     * key "m9" and fires an update. A later fetched copy keyed "m9" fires only if it differs.
     */
    private void upsertMessage(Message message) {
        // messages still being sent are keyed by their sending id
        String id;
        if(message.getSendingId().isPresent()) {
            id = message.getSendingId().get();
        } else {
            id = message.getMessageId();
        }

        if (mMessages.containsKey(id)) {
            // An equal copy of a stored message fires nothing, so refetching unchanged pages emits
            // no update events.
            if (!mMessages.get(id).equals(message)) {
                if (message.getSendingId().isPresent() && !message.getSendingId().get().equals(message.getMessageId())) {
                    // While the message id is empty the entry stays under its sending id.
                    if (!message.getMessageId().isEmpty()) {
                        mMessages.remove(id);
                        id = message.getMessageId();
                    }
                }
                mMessages.put(id, message);

                mUpdateSubject.onNext(message);
            }
        } else {
            mMessages.put(id, message);
            mInsertSubject.onNext(message);
        }
    }

    /**
     * Emits on every call, even when the count is unchanged.
     */
    private void setMessagesRemaining(int messagesRemaining) {
        mMessagesRemaining = messagesRemaining;
        mMessagesRemainingSubject.onNext(messagesRemaining);
    }

    private void setOldestMessageDate(LocalDateTime messageDate) {
        mOldestMessageDate = messageDate;
        mOldestMessageDateSubject.onNext(messageDate);
    }

    private boolean hasMoreMessages() {
        // True while the count is unknown (Integer.MAX_VALUE) or positive.
        return mMessagesRemaining > 0;
    }

    public Observable<Boolean> hasMoreMessagesStream() {
        return mMessagesRemainingSubject.asObservable()
                .map(remaining -> remaining > 0);
    }

    /**
     * With a cursor, fetches the page ending at the oldest date through the locker, so a repeat
     * call while that fetch runs starts nothing. With no cursor, it runs a full refresh. Nothing
     * happens once the remaining count reaches zero.
     */
    public void fetchNextPage() {
        if (hasMoreMessages()) {
            if(mOldestMessageDate != null) {
                String fetchKey = mOldestMessageDate.toString();
                if(!mLocker.hasKey(fetchKey)) {
                    subscribeToConversation(mLocker.observe(fetchKey, generateFetchAllUpToData(mOldestMessageDate, null)));
                }
            } else {
                // no messages, fetch immediately
                getRouter().refreshData(false);
            }
        }
    }

    /**
     * Builds a fetch bounded above by newestDate, emitting nothing while messaging is disabled for
     * the present party. Because it flatMaps the enabled stream, each emission of that stream
     * starts a new fetch.
     */
    private Observable<Conversation> generateFetchAllUpToData(final LocalDateTime newestDate, final LocalDateTime oldestDate) {
        return Core.data().getMessagingEnabledForPartyStream(mPresentMessagingParty).flatMap(messagingEnabled -> {
            if (!messagingEnabled) {
                return Observable.empty();
            }
            // A missing sponsor is passed on as null.
            final String loggedInUserSponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
            Observable<Conversation> base = null;
            // The session call is chosen by the present and other party types, with the ids in the
            // order each call takes them.
            switch (mPresentMessagingParty.getPartyType()) {
                case PATIENT: {
                    switch (mOtherMessagingParty.getPartyType()) {
                        case USER: {
                            base = Core.session().getPatientUserConversation(mPresentMessagingParty.getId(), loggedInUserSponsorId, mOtherMessagingParty.getId(), oldestDate, newestDate);
                        }
                        break;
                        case ORGANIZATION: {
                            base = Core.session().getPatientOrganizationConversation(mPresentMessagingParty.getId(), loggedInUserSponsorId, mOtherMessagingParty.getId(), oldestDate, newestDate);
                        }
                        break;
                    }
                }
                break;
                case USER: {
                    switch (mOtherMessagingParty.getPartyType()) {
                        case PATIENT: {
                            base = Core.session().getUserPatientConversation(loggedInUserSponsorId, mPresentMessagingParty.getId(), mOtherMessagingParty.getId(), oldestDate, newestDate);
                        }
                        break;
                    }
                }
                break;
                case ORGANIZATION: {
                    switch (mOtherMessagingParty.getPartyType()) {
                        case PATIENT: {
                            base = Core.session().getOrganizationPatientConversation(loggedInUserSponsorId, mPresentMessagingParty.getId(), mOtherMessagingParty.getId(), oldestDate, newestDate);
                        }
                        break;
                    }
                }
                break;
            }
            // When oldestDate is set and the page token is later than it, the page is emitted
            // first and then the page below the token is fetched. That follow-up passes a null
            // oldestDate, so at most one further page is requested.
            return base
                    .flatMap(conversation -> {
                        // keep paging back until the page token reaches oldestDate
                        if (oldestDate != null
                                && conversation.getNextPageToken().isPresent() && conversation.getNextPageToken().get().isAfter(oldestDate)) {
                            return generateFetchAllUpToData(conversation.getNextPageToken().get(), null).startWith(Observable.just(conversation));
                        } else {
                            return Observable.just(conversation);
                        }
                    });
        });
    }

    /**
     * Every conversation source ends here. Pruning runs from the end so removals do not shift
     * indexes still to visit. The fetch runs on io and results are handled on the main thread.
     */
    private void subscribeToConversation(Observable<Conversation> conversationObservable) {
        // clean up terminated subscriptions
        if (mConversationSubscriptions.size() > 0) {
            int size = mConversationSubscriptions.size();
            for (int i = size - 1; i >= 0; i--) {
                if (mConversationSubscriptions.get(i).isUnsubscribed()) {
                    mConversationSubscriptions.remove(i);
                }
            }
        }

        Subscription subscription = conversationObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    conversation -> {
                        // reset pagingError
                        setPagingError(null);
                        // if null, skip
                        if(conversation == null) {
                            // Returns after the paging error was already cleared, so a null value
                            // still resets a previous error.
                            return;
                        }
                        // if expanded summary
                        if(conversation.getTotalMessageCount() >= 0) {
                            // determine messagesRemaining
                            if (conversation.getPreviousMessageCount() < mMessagesRemaining) {
                                // Only lowers the count. For example, from unknown a page
                                // reporting 40 earlier messages sets 40; a refresh of the newest
                                // page reporting 60 leaves 40; an older page reporting 10 sets 10.
                                setMessagesRemaining(conversation.getPreviousMessageCount());
                            }
                            // determine oldestMessageDate
                            Optional<LocalDateTime> convoDt = conversation.getNextPageToken();
                            // Keeps the earliest token, so a refresh of recent pages cannot move
                            // the cursor forward.
                            if(convoDt.isPresent() && (mOldestMessageDate == null||mOldestMessageDate.isAfter(convoDt.get()))) {
                                setOldestMessageDate(convoDt.get());
                            }
                        }
                        // update messaging parties
                        if(conversation.getAllParties() != null) {
                            mParties.putAll(conversation.getAllParties());
                            // Swaps in newer party objects with the same ids, so later lookups and
                            // sends use the fetched versions.
                            if(mParties.containsKey(mPresentMessagingParty.getId())) {
                                mPresentMessagingParty = mParties.get(mPresentMessagingParty.getId());
                            }
                            if(mParties.containsKey(mOtherMessagingParty.getId())) {
                                mOtherMessagingParty = mParties.get(mOtherMessagingParty.getId());
                            }
                        }
                        // add messages
                        if(conversation.getMessages() != null) {
                            for (Message msg : conversation.getMessages()) {
                                upsertMessage(msg);
                            }
                        }
                        // update unread
                        setUnread(conversation.getUnread());
                        // update recipient last read
                        setRecipientLastReadDateTime(conversation.getRecipientLastReadDateTime());
                        //update tags
                        setTags(conversation.getTags());
                    },
                    throwable -> {
                        // The error is logged and exposed through the paging error stream; this
                        // subscription then ends, and the next fetch clears the error.
                        Timber.e(throwable, "conversation error");
                        setPagingError(throwable);
                    }
                );

        mConversationSubscriptions.add(subscription);
    }

    public void send(String messageText, String createdMediaType, String createdUrl){

        // A random id keys the message locally until the server assigns a message id.
        final String sendingId = UUID.randomUUID().toString();
        final Message message = new Message();
        LocalDateTime sentDateTime = LocalDateTime.now();
        // Keeps a new message after the newest one when that one's time is ahead of the local
        // clock. For example, newest 10:00:05 and now 10:00:02 gives a sent time of 10:00:06.
        if (mNewestMessage != null) {
            if (mNewestMessage.getSentTime() != null) {
                if(mNewestMessage.getSentTime().isAfter(sentDateTime)) {
                    sentDateTime = mNewestMessage.getSentTime().plusSeconds(1);
                }
            }
        }
        message.setSentTime(sentDateTime);
        message.setMessage(messageText);
        message.setSenderId(mPresentMessagingParty.getId());
        // The logged-in user is recorded as agent only when it differs from the present party,
        // such as a user sending for a patient or organization.
        if (Core.settings().getLoggedInUserId().isPresent() && !mPresentMessagingParty.getId().equals(Core.settings().getLoggedInUserId().get())) {
            message.setSenderAgentId(Core.settings().getLoggedInUserId().get());
        }
        message.setSendingId(sendingId);
        // An attachment is set only when a URL is given, pairing it with the supplied media type.
        if (createdUrl != null) {
            message.setAttachments(Arrays.asList(new MessageAttachment(createdMediaType, createdUrl)));
        }

        sendMessage(message);
    }

    /**
     * Reuses the same message and sending id, so the new pending copy replaces the failed entry
     * under its key instead of adding a second one.
     */
    public void resend(Message message){
        sendMessage(message);
    }

    /**
     * Uploads as multipart and tracks the message locally as pending, then delivered or error.
     */
    private void sendMessage(Message message){
        if (mSendingSubscriptions.size() > 0) {
            int size = mSendingSubscriptions.size();
            for (int i = size - 1; i >= 0; i--) {
                if (mSendingSubscriptions.get(i).isUnsubscribed()) {
                    mSendingSubscriptions.remove(i);
                }
            }
        }

        final String loggedInUserSponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
        Observable<MessageSentViewModel> base = null;
        RequestBody messageBody = null;
        MultipartBody.Part attachmentBody = null;

        //Message body
        if (message.getMessage() != null) {
            // The text is sent as a form-encoded part; a null text sends no text part.
            messageBody = RequestBody.create(MultipartBody.FORM, message.getMessage());
        }

        //Message attachment body
        if (message.getAttachments() != null) {
            // Only the first attachment is uploaded. Its URI is opened as a local file path, and
            // its MIME type is derived from that URI.
            MessageAttachment messageAttachment = message.getAttachments().get(0);
            File file = new File(messageAttachment.getUri());
            RequestBody requestBody = RequestBody.create(MediaType.parse(StringUtils.getMimeType(messageAttachment.getUri())), file);
            attachmentBody = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        }

        // Uses the same party-type pairing as generateFetchAllUpToData, with the send call
        // matching each pair.
        switch (mPresentMessagingParty.getPartyType()) {
            case PATIENT: {
                switch (mOtherMessagingParty.getPartyType()) {
                    case USER: {
                        base = Core.session().sendPatientMessageToUser(mPresentMessagingParty.getId(), loggedInUserSponsorId, mOtherMessagingParty.getId(), messageBody, attachmentBody);
                    }
                    break;
                    case ORGANIZATION: {
                        base = Core.session().sendPatientMessageToOrganization(
                                mPresentMessagingParty.getId(), Core.settings().getLoggedInPrimarySponsor().orNull(), getOtherMessagingParty().getId(), messageBody, attachmentBody);
                    }
                    break;
                }
            }
            break;
            case USER: {
                switch (mOtherMessagingParty.getPartyType()) {
                    case PATIENT: {
                        base = Core.session().sendUserMessageToPatient(loggedInUserSponsorId, mPresentMessagingParty.getId(), mOtherMessagingParty.getId(), messageBody, attachmentBody);
                    }
                    break;
                }
            }
            break;
            case ORGANIZATION: {
                switch (mOtherMessagingParty.getPartyType()) {
                    case PATIENT: {
                        base = Core.session().sendOrganizationMessageToPatient(loggedInUserSponsorId, mPresentMessagingParty.getId(), mOtherMessagingParty.getId(), messageBody, attachmentBody);
                    }
                    break;
                }
            }
            break;
        }

        //Reset MessagesRemaining in case this is the first message in a previously empty conversation
        if (mNewestMessage == null) {
            // With no known messages the conversation is treated as having nothing older, so
            // paging stops and hasMoreMessagesStream emits false.
            setMessagesRemaining(0);
        }

        // The pending copy is upserted as the request is subscribed, on the calling thread, before
        // any response can arrive.
        Subscription subscription = base
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Message pendingMessage = new Message(message);
                        pendingMessage.setStatus(Message.Status.PENDING);
                        upsertMessage(pendingMessage);
                    }
                })
                .subscribe(new Action1<MessageSentViewModel>() {
                               @Override
                               public void call(MessageSentViewModel messageSentViewModel) {
                                   // Copies keep the sending id, so the server's message id moves
                                   // the entry to its final key in upsertMessage.
                                   Message deliveredMessage = new Message(message);
                                   deliveredMessage.setStatus(Message.Status.DELIVERED);
                                   // Converts the server's sent instant to local time in the
                                   // device's default zone.
                                   deliveredMessage.setSentTime(new LocalDateTime(messageSentViewModel.getSentDateTime(), DateTimeZone.getDefault()));
                                   deliveredMessage.setAttachments(messageSentViewModel.getAttachments());
                                   deliveredMessage.setMessageId(messageSentViewModel.getMessageId());
                                   upsertMessage(deliveredMessage);
                               }
                           }
                        , throwable -> {
                            // The failed copy stays under its sending id with an error status,
                            // where resend can replace it.
                            Message errorMessage = new Message(message);
                            errorMessage.setStatus(Message.Status.ERROR);
                            upsertMessage(errorMessage);
                        });

        mSendingSubscriptions.add(subscription);
    }
}
