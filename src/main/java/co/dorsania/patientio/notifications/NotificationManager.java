/*
 * Turns incoming push payloads into Android notifications, and registers or unregisters the device
 * with the notification hub. The outer class handles Play Services checks, hub registration and
 * logout teardown. The nested NotificationHandler receives each push bundle in onReceive, waits
 * for a settled login state, checks that the push targets the logged-in user, then dispatches on
 * the bundle's "type" to builders for raw, task, message and video notifications. Each builder
 * returns an Observable of (notification id, Notification) pairs, which
 * subscribeToNotificationObservable posts through showNotification. Message and task ids come from
 * hashCodes of party, message, task or room ids, so the update and cancel methods can recompute
 * them later to remove the same notifications.
 */
package co.dorsania.patientio.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.AppointmentAddEditActivity;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.activity.LauncherActivity;
import co.dorsania.patientio.activity.PatientActivity;
import co.dorsania.patientio.activity.TaskDetailsActivity;
import co.dorsania.patientio.activity.VideoViewActivity;
import co.dorsania.patientio.provider.ConversationManager;
import co.dorsania.patientio.provider.MessageManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.receivers.IgnoreCallReceiver;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.service.NotificationDirectoryService;
import co.dorsania.patientio.service.RegistrationIntentService;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.CircleTransform;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TaskUiUtils;
import co.dorsania.patientio.util.URLUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Optional;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.javatuples.Pair;
import org.javatuples.Quintet;
import org.javatuples.Sextet;
import org.javatuples.Triplet;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * NotificationManager takes care of:
 * 1) Setting up this device to receive push notifications
 * 2) Generating and displaying notifications when push notifications are received
 */
public class NotificationManager extends NotificationsHandler {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;//Request code for the Play Services error dialog

    /**
     * Values carried under the bundle key "type"; onReceive switches on these exact strings, and
     * any other value ends in the "Unknown push type" exception. PUSH_TYPE_MESSAGE and
     * PUSH_TYPE_TASK_ALERT are also written into bundles built locally, by
     * generateMessageNotificationBundle and updateTaskAlertNotification.
     */
    public static final String PUSH_TYPE_RAW = "RAW";
    public static final String PUSH_TYPE_TASK_ALERT = "TASK_ALERT";
    public static final String PUSH_TYPE_MESSAGE = "MESSAGE";
    public static final String PUSH_TYPE_VIDEO_RECEIVE = "VIDEO_CALL_RECEIVE";
    public static final String PUSH_TYPE_VIDEO_END = "VIDEO_CALL_END";


    /**
     * Passes the NotificationHandler class rather than this object, so incoming pushes are
     * delivered to NotificationHandler.onReceive and not to this instance. The sender id is read
     * from NotificationSettings at construction time.
     */
    public NotificationManager(Context context) {
        NotificationsManager.handleNotifications(context, NotificationSettings.getSenderId(context),
                NotificationHandler.class);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If it does not, display a dialog that allows users to download the APK from the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Context context) {
        // Returns true only on ConnectionResult.SUCCESS. Both failure paths return false: a
        // resolvable error also shows the dialog, and an unresolvable one is only logged.
        boolean ret = false;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // Casts the context to Activity, so callers must pass an Activity whenever Play
                // Services may report a user-resolvable error; any other Context makes the cast
                // throw ClassCastException.
                googleApiAvailability.getErrorDialog((Activity)context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Timber.e("This device is not supported by Google Play Services.");
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Start the IntentService responsible for registering this device with the notification hub
     */
    public void registerWithNotificationHubs(final Context context) {
        // When the notifications setting is off nothing is started, and an existing hub
        // registration is left as it is. Turning registration off is only done in onLogout.
        if (NotificationSettings.getNotificationsEnabled(context)) {
            // Check for Google Play services.
            if (checkPlayServices(context)) {
                // Start IntentService to register this application with the notification hub.
                Intent intent = new Intent(context, RegistrationIntentService.class);
                context.startService(intent);
            }
        }
    }

    /**
     * Unregister this device from the notification hub and stop handling notifications.
     */
    public void onLogout(Context context) {
        // The "registrationID" preference decides everything below. If it is absent, onLogout does
        // nothing: no unregistration, and no cancelAll of visible notifications.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String regID = prefs.getString("registrationID", null);

        if (regID != null) {
            final NotificationHub hub = new NotificationHub(NotificationSettings.getHubName(context),
                    NotificationSettings.getHubListenConnectionString(context), context);


            // The hub calls are blocking, so they run on a fresh thread. stopHandlingNotifications
            // goes first, so pushes are no longer handed to the handler while the unregistration
            // is in progress.
            Observable.just(regID).subscribeOn(Schedulers.newThread()).subscribe(s -> {

                NotificationsManager.stopHandlingNotifications(context);

                try {
                    // The stored ID is removed only if both unregister calls succeed. On any
                    // exception it stays in preferences, so a later onLogout tries again with the
                    // same ID.
                    hub.unregisterAll(regID);
                    hub.unregister();
                    prefs.edit().remove("registrationID").apply();
                } catch (Exception e) {
                    Timber.e(e, "Exception unregistering from notification hub.");
                }

            }, throwable -> {
                Timber.e(throwable, "Throwable unregistering from notification hub.");
            });

            //Cancel all active notifications
            NotificationManagerCompat notifMan = NotificationManagerCompat.from(context);
            // Runs on the caller's thread right after the background work is scheduled, so
            // notifications are cleared without waiting for the hub unregistration to finish.
            notifMan.cancelAll();
        }
    }

    /**
     * Central place where notifications are posted. A null context or notification is dropped
     * without logging. The id is marked active in the directory before posting, and
     * updateTaskAlertNotification later reads that directory to decide whether the task summary is
     * showing.
     */
    public static void showNotification(Context context, int notificationId, Notification notification) {
        if (context != null && notification != null) {
            //Record that the notification is active
            ActiveNotificationDirectory directory = Core.settings().getActiveNotificationDirectory().orNull();
            if (directory != null) {
                // The directory is optional; when the settings hold none, the notification is
                // still posted but its active state is not recorded.
                directory.setNotificationActive(notificationId);
            }

            //Set delete intent
            notification.deleteIntent = PendingIntent.getService(context, notificationId,
                    NotificationDirectoryService.generateIntent(context, notificationId), 0);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // notify replaces any notification already showing with the same id. The shared ids,
            // such as NOTIFICATION_ID_TASK_ALERT or a recipient's summary id, rely on this to
            // update in place.
            notificationManagerCompat.notify(notificationId, notification);
        }
    }

    /**
     * Builds the notification for PUSH_TYPE_RAW pushes. The tap target is LauncherActivity with
     * request code 0 and flags 0, so every raw notification shares one PendingIntent.
     */
    private static Notification generateRawNotification(Context context, String message) {

        Intent dialogIntent = new Intent(context, LauncherActivity.class);
        PendingIntent resultPendingIntent2 = PendingIntent.getActivity(context, 0, dialogIntent, 0);

        // The message is used for both the collapsed text and the expanded BigTextStyle. The title
        // stays the application name set in generateBaseBuilder.
        NotificationCompat.Builder mBuilder = generateBaseBuilder(context)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        mBuilder.setContentIntent(resultPendingIntent2);

        Notification not = mBuilder.build();

        //Keep the notification from being cancelled automatically on click
        not.flags = not.flags & ~Notification.FLAG_AUTO_CANCEL;

        return not;
    }

    /**
     * Builds the incoming-call notification. It works like generateMessageNotificationObservable:
     * it resolves the sender and recipient parties from the recipient's conversation list, picks a
     * photo, loads bitmaps, and then calls generateVideoCallNotification. Exactly one (roomId
     * hash, notification) pair is emitted, or nothing at all.
     */
    private static Observable<Pair<Integer, Notification>> generateVideoNotificationObservable(Context context,
                                                                                          String userId,
                                                                                          String roomId,
                                                                                          String sId,
                                                                                          String rId,
                                                                                          MessagingParty.PartyType sType,
                                                                                          MessagingParty.PartyType rType) {

        // These parties are built from the raw ids and types in the push. They are fallbacks, used
        // when the conversation list holds no fuller party object with the same id.
        MessagingParty tmpSenderParty = MessagingPartyUtils.getMessagingParty(sId, sType);
        MessagingParty tmpRecipientParty = MessagingPartyUtils.getMessagingParty(rId, rType);

        Observable<User> userObservable = Core.data().getUser(userId).asObservable();

        //Refresh the conversation watched object
        Core.inbox().conversations(tmpRecipientParty).getRouter().refreshData(true);
        // refreshData(true) is called before proxyRefresh is taken. Every derived stream below,
        // and the zip itself, subscribes to this same conversationObservable.
        Observable<ConversationCollection> conversationObservable = Core.inbox().conversations(tmpRecipientParty).getRouter().proxyRefresh();

        // Searches the conversations for party objects matching the pushed sender and recipient
        // ids, stopping as soon as both are found. A party found in a later conversation replaces
        // one found earlier only while the other is still missing. Any party still unmatched falls
        // back to its tmp party, so this stream always emits one non-null pair.
        Observable<Pair<MessagingParty, MessagingParty>> messagingPartyObservable = conversationObservable.flatMap(conversationCollection -> {
            MessagingParty senderParty = null;
            MessagingParty recipientParty = null;
            if (conversationCollection != null && conversationCollection.getConversationList() != null) {

                //Check for better parties
                for (Conversation convo : conversationCollection.getConversationList()) {
                    if (convo.getParty(tmpSenderParty.getId()) != null) {
                        senderParty = convo.getParty(tmpSenderParty.getId());
                    }

                    if (convo.getParty(tmpRecipientParty.getId()) != null) {
                        recipientParty = convo.getParty(tmpRecipientParty.getId());
                    }

                    if (senderParty != null && recipientParty != null) {
                        break;
                    }
                }
            }

            if (senderParty == null) {
                senderParty = tmpSenderParty;
            }

            if (recipientParty == null) {
                recipientParty = tmpRecipientParty;
            }

            return Observable.just(new Pair<>(senderParty, recipientParty));
        });

        // Emits the first party matching sId in any conversation. If no conversation contains sId,
        // this stream completes without an item; zip then completes without emitting either, and
        // no call notification is built.
        Observable<MessagingParty> senderAgentObservable = conversationObservable.flatMap(conversationCollection -> {

            if (conversationCollection != null && conversationCollection.getConversationList() != null) {

                //Check for better parties
                for (Conversation convo : conversationCollection.getConversationList()) {
                    MessagingParty senderAgentParty = convo.getParty(sId);
                    if (senderAgentParty != null) {
                        return Observable.just(senderAgentParty);
                    }
                }


            }
            return Observable.empty();
        });

        // Collects the other party of every unread conversation, skipping conversations whose
        // other party is null. An empty or null collection gives an empty list rather than no
        // item.
        Observable<ArrayList<MessagingParty>> unreadMessagingPartiesObservable =  conversationObservable.flatMap(conversationCollection -> {

            ArrayList<MessagingParty> unread = new ArrayList<>();
            if (conversationCollection != null && conversationCollection.getConversationList() != null) {

                //Get list of all MessagingParties with unread messages
                for (Conversation convo : conversationCollection.getConversationList()) {
                    if (convo.getUnread() && convo.getOtherParty() != null) {
                        unread.add(convo.getOtherParty());
                    }
                }
            }

            return Observable.just(unread);
        });


        // zip waits for one item from each of the five sources. take(1) below keeps only the first
        // combined result, even if conversationObservable emits later refreshes.
        Observable<Quintet<User, ConversationCollection, Pair<MessagingParty, MessagingParty>, MessagingParty, ArrayList<MessagingParty>>> current =
                Observable.zip(userObservable, conversationObservable, messagingPartyObservable, senderAgentObservable, unreadMessagingPartiesObservable,
                        (one, two, three, four, five) -> Quintet.with(one, two, three, four, five));


        return current.take(1).flatMap(objects -> {
            User user = objects.getValue0();
            ConversationCollection convos = objects.getValue1();

            MessagingParty senderParty = objects.getValue2().getValue0();
            MessagingParty recipientParty = objects.getValue2().getValue1();
            MessagingParty senderAgentParty = objects.getValue3();

            ArrayList<MessagingParty> unreadConversation = objects.getValue4();

            String senderAgentPhotoUrl = null;
            String senderPhotoUrl = null;

            if (senderAgentParty != null && senderAgentParty.getPhoto() != null && !TextUtils.isEmpty(senderAgentParty.getPhoto().getBestThumbnailURL())) {
                senderAgentPhotoUrl = senderAgentParty.getPhoto().getBestThumbnailURL();
            }

            if (senderParty != null && senderParty.getPhoto() != null && !TextUtils.isEmpty(senderParty.getPhoto().getBestThumbnailURL())) {
                senderPhotoUrl = senderParty.getPhoto().getBestThumbnailURL();
            }

            // The agent photo wins when its URL is non-empty; otherwise the sender's photo URL is
            // used. For example, agent URL null and sender URL "a.png" gives "a.png". If both are
            // null, the load below fails with "Empty image URL", which dressBitmapObservable turns
            // into absent bitmaps.
            String senderAgentParentPhotoUrl = senderPhotoUrl;
            if (!TextUtils.isEmpty(senderAgentPhotoUrl)) {
                senderAgentParentPhotoUrl = senderAgentPhotoUrl;
            }

            ArrayList<Observable<Pair<Integer, Notification>>> observables = new ArrayList<>();

            String finalSenderAgentParentPhotoUrl = senderAgentParentPhotoUrl;


            // loadLargeIconAndWearableBackground always emits one pair of Optionals, since both
            // loads are converted to absent on error or timeout. The notification is then built on
            // whichever scheduler thread delivers that pair.
            Observable<Pair<Integer, Notification>> messageObservable = loadLargeIconAndWearableBackground(context, finalSenderAgentParentPhotoUrl).flatMap(new Func1<Pair<Optional<Bitmap>, Optional<Bitmap>>, Observable<Pair<Integer, Notification>>>() {
                @Override
                public Observable<Pair<Integer, Notification>> call(Pair<Optional<Bitmap>, Optional<Bitmap>> objects) {
                    Timber.d("generateVideoNotificationObservable - messageObservable - generateVideoCallNotification");

                    return Observable.just(
                            generateVideoCallNotification(context, senderParty, recipientParty, senderAgentParty, roomId, objects.getValue0().orNull(), objects.getValue1().orNull()));
                }
            });

            observables.add(messageObservable);

            return Observable.merge(observables);
        }).doOnNext(newMessage -> {
        });
    }

    /**
     * Builds the notifications for a MESSAGE push. Parties are resolved as in the video path, the
     * pushed message is found by id, and an optional agent party and the unread conversations are
     * gathered. The method then emits either a group summary plus the new message notification, or
     * one simple notification, depending on the user's role and health-data setting.
     */
    private static Observable<Pair<Integer, Notification>> generateMessageNotificationObservable(Context context,
                                                                                                 String userId,
                                                                                                 String mId,
                                                                                                 String sId,
                                                                                                 String rId,
                                                                                                 MessagingParty.PartyType sType,
                                                                                                 MessagingParty.PartyType rType) {

        MessagingParty tmpSenderParty = MessagingPartyUtils.getMessagingParty(sId, sType);
        MessagingParty tmpRecipientParty = MessagingPartyUtils.getMessagingParty(rId, rType);

        Observable<User> userObservable = Core.data().getUser(userId).asObservable();

        //Refresh the conversation watched object
        Core.inbox().conversations(tmpRecipientParty).getRouter().refreshData(true);
        Observable<ConversationCollection> conversationObservable = Core.inbox().conversations(tmpRecipientParty).getRouter().proxyRefresh();

        Observable<Pair<MessagingParty, MessagingParty>> messagingPartyObservable = conversationObservable.flatMap(conversationCollection -> {
            MessagingParty senderParty = null;
            MessagingParty recipientParty = null;
            if (conversationCollection != null && conversationCollection.getConversationList() != null) {

                //Check for better parties
                for (Conversation convo : conversationCollection.getConversationList()) {
                    if (convo.getParty(tmpSenderParty.getId()) != null) {
                        senderParty = convo.getParty(tmpSenderParty.getId());
                    }

                    if (convo.getParty(tmpRecipientParty.getId()) != null) {
                        recipientParty = convo.getParty(tmpRecipientParty.getId());
                    }

                    if (senderParty != null && recipientParty != null) {
                        break;
                    }
                }
            }

            if (senderParty == null) {
                senderParty = tmpSenderParty;
            }

            if (recipientParty == null) {
                recipientParty = tmpRecipientParty;
            }

            return Observable.just(new Pair<>(senderParty, recipientParty));
        });

        // Finds the pushed message in three steps: first the manager's newest message, then its
        // cached message list, and last a network fetch. The conversation and message managers are
        // keyed by the resolved recipient (value1) and sender (value0).
        Observable<Message> messageObservable = messagingPartyObservable.flatMap(objects -> {
            ConversationManager convoManager = Core.inbox().conversations(objects.getValue1());
            MessageManager msgManager = convoManager.messages(objects.getValue0());
            if (msgManager.getNewestMessage().isPresent() && msgManager.getNewestMessage().get().getMessageId().equals(mId)) {
                return Observable.just(msgManager.getNewestMessage().get());
            } else {
                if (msgManager.getMessages() != null) {
                    //Iterate over a copy of the messages
                    for (Message msg : new ArrayList<>(msgManager.getMessages())) {
                        if (msg.getMessageId().equals(mId)) {
                            return Observable.just(msg);
                        }
                    }
                }
            }

            // The fetch result is searched in the same way. If mId is still missing, the error
            // travels through zip and take(1) to the error handler in
            // subscribeToNotificationObservable, which only logs it, so no message notification
            // appears.
            return msgManager.getRouter().proxyFetch().flatMap(new Func1<co.dorsania.patientio.sdk.model.Conversation, Observable<Message>>() {
                @Override
                public Observable<Message> call(co.dorsania.patientio.sdk.model.Conversation conversation) {

                    if (conversation != null && conversation.getMessages() != null) {
                        for (Message msg : new ArrayList<>(conversation.getMessages())) {
                            if (msg.getMessageId().equals(mId)) {
                                return Observable.just(msg);
                            }
                        }
                    }

                    return Observable.error(new Throwable("Couldnt find message"));
                }
            });
        });

        // The agent is looked up only when the message has a senderAgentId that differs from its
        // senderId. For example, senderId "org1" with senderAgentId "u7" searches the
        // conversations for "u7", while senderAgentId "org1" yields absent. Emitting Optional
        // rather than completing empty keeps the zip below from stalling.
        Observable<Optional<MessagingParty>> senderAgentObservable = Observable.combineLatest(conversationObservable, messageObservable, (conversationCollection, message) -> {

            //If message was sent by an Agent, grab the agent as sender
            if (message != null && !TextUtils.isEmpty(message.getSenderAgentId()) && !message.getSenderAgentId().equals(message.getSenderId())) {
                String senderAgentId = message.getSenderAgentId();

                if (conversationCollection != null && conversationCollection.getConversationList() != null) {

                    //Check for better parties
                    for (Conversation convo : conversationCollection.getConversationList()) {
                        MessagingParty senderAgentParty = convo.getParty(senderAgentId);
                        if (senderAgentParty != null) {
                            return Optional.of(senderAgentParty);
                        }
                    }


                }
            }
            return Optional.absent();
        });

        Observable<ArrayList<MessagingParty>> unreadMessagingPartiesObservable =  conversationObservable.flatMap(conversationCollection -> {

            ArrayList<MessagingParty> unread = new ArrayList<>();
            if (conversationCollection != null && conversationCollection.getConversationList() != null) {

                //Get list of all MessagingParties with unread messages
                for (Conversation convo : conversationCollection.getConversationList()) {
                    if (convo.getUnread() && convo.getOtherParty() != null) {
                        unread.add(convo.getOtherParty());
                    }
                }
            }

            return Observable.just(unread);
        });


        // This zip needs one item from all six sources, so a missing message or a failed fetch
        // stops the whole notification. take(1) limits the work to the first combined result.
        Observable<Sextet<User, ConversationCollection, Pair<MessagingParty, MessagingParty>, Message, Optional<MessagingParty>, ArrayList<MessagingParty>>> current =
                Observable.zip(userObservable, conversationObservable, messagingPartyObservable, messageObservable, senderAgentObservable, unreadMessagingPartiesObservable,
                        (one, two, three, four, five, six) -> Sextet.with(one, two, three, four, five, six));


        return current.take(1).flatMap(objects -> {
            User user = objects.getValue0();
            ConversationCollection convos = objects.getValue1();

            MessagingParty senderParty = objects.getValue2().getValue0();
            MessagingParty recipientParty = objects.getValue2().getValue1();
            MessagingParty senderAgentParty = objects.getValue4().orNull();
            Message msg = objects.getValue3();

            ArrayList<MessagingParty> unreadConversation = objects.getValue5();

            // The stored oldest unread id for this (recipient, sender) thread, or mId when nothing
            // is stored. mId is the default when this push starts a new run of unread messages.
            String oldestUnreadMessageId = Core.settings().getOldestUnreadNotificationMessageId(recipientParty, senderParty).or(mId);

            String senderAgentPhotoUrl = null;
            String senderPhotoUrl = null;

            if (senderAgentParty != null && senderAgentParty.getPhoto() != null && !TextUtils.isEmpty(senderAgentParty.getPhoto().getBestThumbnailURL())) {
                senderAgentPhotoUrl = senderAgentParty.getPhoto().getBestThumbnailURL();
            }

            if (senderParty != null && senderParty.getPhoto() != null && !TextUtils.isEmpty(senderParty.getPhoto().getBestThumbnailURL())) {
                senderPhotoUrl = senderParty.getPhoto().getBestThumbnailURL();
            }

            String messageSenderPhotoUrl = senderAgentPhotoUrl;
            if (!TextUtils.isEmpty(senderAgentPhotoUrl)) {
                messageSenderPhotoUrl = senderAgentPhotoUrl;
            } else {
                messageSenderPhotoUrl = senderPhotoUrl;
            }

            //Keep the oldest unread message, defaulting to the new message
            Core.settings().setOldestUnreadNotificationMessageId(recipientParty, senderParty, oldestUnreadMessageId);

            //Set newest unread to the new message
            Core.settings().setNewestUnreadNotificationMessageId(recipientParty, senderParty, mId);

            // A summary is skipped only when at most one conversation is unread and this message
            // is itself the oldest unread. Example: one unread conversation, stored oldest "m1",
            // new mId "m2" gives true, so an inbox-style summary is built. With no stored id,
            // oldest equals mId and the result is false.
            boolean needsSummary = !(unreadConversation.size() <= 1 && oldestUnreadMessageId.equals(mId));

            ArrayList<Observable<Pair<Integer, Notification>>> observables = new ArrayList<>();
            // The detailed notifications, which show message text, are built only for patient-like
            // users whose patient settings allow health data. Everyone else gets the simple
            // notification, which names the sender but not the text.
            if (user.hasPatientLikeRole() && user.getPatientSettings() != null && user.getPatientSettings().isShowHealthData()) {

                //We will use group summary, so make sure basic summary has been generated
                if (needsSummary) {

                    //For all unread conversations, take the unread summary
                    if (unreadConversation.size() > 1) {

                        observables.add(getHealthDataSummaryUnreadConvosNotification(context, senderParty, recipientParty, convos, null));

                    } else {

                        observables.add(loadLargeIconBitmap(context, senderPhotoUrl).flatMap(new Func1<Optional<Bitmap>, Observable<Pair<Integer, Notification>>>() {
                            @Override
                            public Observable<Pair<Integer, Notification>> call(Optional<Bitmap> bitmapOptional) {
                                return getHealthDataSummaryInboxNotification(context, senderParty, recipientParty, oldestUnreadMessageId, bitmapOptional.orNull());
                            }
                        }));
                    }
                }



                //For current message, make regular message
                boolean finalNeedsSummary = needsSummary;
                // The per-message notification carries the group summary role only when no
                // separate summary was requested. In that case its id becomes the recipient's
                // summary id instead of the message id hash, as computed in
                // getMessagingNotificationId.
                Observable<Pair<Integer, Notification>> newMessageObservable = loadLargeIconAndWearableBackground(context, messageSenderPhotoUrl).flatMap(new Func1<Pair<Optional<Bitmap>, Optional<Bitmap>>, Observable<Pair<Integer, Notification>>>() {
                    @Override
                    public Observable<Pair<Integer, Notification>> call(Pair<Optional<Bitmap>, Optional<Bitmap>> objects) {
                        Timber.d("generateMessageNotificationObservable - messageObservable - generateHealthDataNewMessageNotification");

                        return Observable.just(
                                generateHealthDataNewMessageNotification(context, senderParty, recipientParty, senderAgentParty, msg, objects.getValue0().orNull(), objects.getValue1().orNull(), !finalNeedsSummary));
                    }
                });

                observables.add(newMessageObservable);
            } else {

                //For current message, make regular message
                observables.add(Observable.just(generateSimpleNewMessageNotification(context, senderParty, recipientParty, user, true)));

            }

            // merge emits each notification as soon as its bitmaps are ready. The summary and the
            // message notification may therefore be posted in either order.
            return Observable.merge(observables);
        }).doOnNext(newMessage -> {
        });
    }

    /**
     * Collects the other party of every unread conversation and turns the list into one
     * conversation-list summary. The only caller passes null for largeIconBmap, so this summary
     * has no large icon.
     */
    private static Observable<Pair<Integer, Notification>> getHealthDataSummaryUnreadConvosNotification(Context context,
                                                                                                        MessagingParty senderParty,
                                                                                                        MessagingParty recipientParty,
                                                                                                        ConversationCollection convos,
                                                                                                        Bitmap largeIconBmap) {
        List<MessagingParty> unreadParties = new ArrayList<>();
        for (Conversation convo : convos.getConversationList()) {
            if (convo.getUnread()) {
                unreadParties.add(convo.getOtherParty());
            }
        }
        return Observable.just(generateHealthDataSummaryInboxNotification(context, senderParty, recipientParty, unreadParties, largeIconBmap));
    }

    private static Observable<Pair<Integer, Notification>> getHealthDataSummaryInboxNotification(Context context,
                                                                                                 MessagingParty senderParty,
                                                                                                 MessagingParty recipientParty,
                                                                                                 String oldestUnreadMessageId,
                                                                                                 Bitmap largeIconBmap) {
        // Refreshes the sender thread's messages and uses only the first result. The stream is
        // empty when there are at most one message, or when nothing qualifies, so merge then
        // completes with just the per-message notification.
        return Core.inbox().conversations(recipientParty).messages(senderParty).getRouter().proxyRefresh().take(1).flatMap(conversation -> {


            if (conversation != null && conversation.getMessages() != null && conversation.getMessages().size() > 1) {
                List<Message> messageList = new ArrayList<>(conversation.getMessages());

                //Sort by date order, reverse
                Collections.sort(messageList, new Comparator<Message>() {
                    @Override
                    public int compare(Message message, Message message2) {
                        // Arguments are compared in reversed order, so the list is sorted newest
                        // first.
                        return message2.getSentTime().compareTo(message.getSentTime());
                    }
                });

                List<Message> newMessages = new ArrayList<>();
                // Walks from the newest message, keeping every message not sent by the recipient,
                // and stops after adding the oldest unread message, whoever sent it. Example: [m5
                // from sender, m4 from recipient, m3 oldest unread, m2] gives [m5, m3]. If the
                // oldest unread id is not in the list, every non-recipient message is kept.
                for (Message msg : messageList) {
                    if (msg.getMessageId().equals(oldestUnreadMessageId)) {
                        newMessages.add(msg);
                        break;
                    } else if (!msg.getSenderId().equals(recipientParty.getId())) {
                        newMessages.add(msg);
                    }
                }

                if (newMessages.size() > 0) {
                    return Observable.just(generateHealthDataSummaryInboxNotification(context, senderParty, recipientParty, conversation, newMessages, largeIconBmap));
                }
            }

            return Observable.empty();

        });
    }

    /**
     * Conversation-list summary. It uses the recipient's plain summary id, the same id as the
     * message-list summary and the group-summary form of the per-message notification, so these
     * replace one another. The group key is the recipient id, which ties it to the per-message
     * notifications.
     */
    private static Pair<Integer, Notification> generateHealthDataSummaryInboxNotification(Context context,
                                                                                          MessagingParty senderParty,
                                                                                          MessagingParty recipientParty,
                                                                                          List<MessagingParty> unreadParties,
                                                                                          Bitmap largeIconBmap) {

        Timber.d("generateHealthDataSummaryInboxNotification");
        final int notificationId = getMessagingNotificationId(recipientParty, Optional.<String>absent(), Optional.<Boolean>absent(), Optional.<String>absent());

        // The title is the plural-count string and the body joins display names with commas. For
        // example, two unread parties "Ann" and "Bob" give count 2 and the body "Ann, Bob".
        // setNumber also shows the count.
        String title = context.getString(R.string.S_VALUE_unread_conversations, unreadParties.size());
        StringBuilder bodyBuilder = new StringBuilder();
        for (MessagingParty party : unreadParties) {
            if (bodyBuilder.length() > 0) {
                bodyBuilder.append(", ");
            }
            bodyBuilder.append(party.getDisplayName());
        }
        String body = bodyBuilder.toString();

        NotificationCompat.Builder mBuilder = generateBaseBuilder(context);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        if (largeIconBmap != null) {
            mBuilder.setLargeIcon(largeIconBmap);
        }
        mBuilder.setNumber(unreadParties.size());
        // gotoMessageList is false here, so tapping opens the conversation list rather than a
        // single thread.
        mBuilder.setContentIntent(buildMessagingPendingIntent(context, senderParty, recipientParty, false, notificationId));
        mBuilder.setGroup(recipientParty.getId());
        mBuilder.setGroupSummary(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);
        bigTextStyle.setSummaryText(recipientParty.getDisplayName());
        mBuilder.setStyle(bigTextStyle);

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setBackground(generateColorBitmap(NotificationManager.getNotificationColor(context), 400, 400));
        mBuilder.extend(wearableExtender);

        return new Pair<>(notificationId, mBuilder.build());

    }

    /**
     * Message-list summary for one thread. displayMessages comes from
     * getHealthDataSummaryInboxNotification in newest-first order and is never empty there, so
     * get(0) is the newest message and supplies the collapsed text.
     */
    private static Pair<Integer, Notification> generateHealthDataSummaryInboxNotification(Context context,
                                                                                          MessagingParty senderParty,
                                                                                          MessagingParty recipientParty,
                                                                                          Conversation conversation,
                                                                                          List<Message> displayMessages,
                                                                                          Bitmap largeIconBmap) {

        Timber.d("generateHealthDataSummaryInboxNotification");

        final int notificationId = getMessagingNotificationId(recipientParty, Optional.<String>absent(), Optional.<Boolean>absent(), Optional.<String>absent());

        String title = senderParty.getDisplayName();
        Message msg = displayMessages.get(0);
        String body = msg.getMessage();


        NotificationCompat.Builder mBuilder = generateBaseBuilder(context);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        if (largeIconBmap != null) {
            mBuilder.setLargeIcon(largeIconBmap);
        }
        mBuilder.setContentIntent(buildMessagingPendingIntent(context, senderParty, recipientParty, false, notificationId));
        mBuilder.setNumber(displayMessages.size());
        mBuilder.setGroup(recipientParty.getId());
        mBuilder.setGroupSummary(true);

        NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
        bigTextStyle.setBigContentTitle(title);
        for (Message message : displayMessages) {

            // Each line is attributed to the agent when the message has one, otherwise to its
            // sender. getParty can return null, and the line then falls back to the bare message
            // text.
            MessagingParty party = conversation.getParty(!TextUtils.isEmpty(message.getSenderAgentId()) ? message.getSenderAgentId() : message.getSenderId());

            SpannableString spannableString;
            if (senderParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION && party != null) {
                spannableString = new SpannableString(context.getString(R.string.S_Name_label_message_VALUE, "\uD83D\uDCAC", party.getDisplayName(), message.getMessage()));

                // For organization senders the line is formatted with the speaker's name, and the
                // first getDisplayName().length() characters of the formatted text are set in
                // bold.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, party.getDisplayName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString = new SpannableString(message.getMessage());
            }
            bigTextStyle.addLine(spannableString);
        }
        bigTextStyle.setSummaryText(recipientParty.getDisplayName());
        mBuilder.setStyle(bigTextStyle);


        // Both actions pass -1 as the notification id. Inbox opens the conversation list and Reply
        // opens the thread, each through buildMessagingPendingIntent.
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_stat_content_inbox,
                context.getString(R.string.S_Inbox),
                buildMessagingPendingIntent(context, senderParty, recipientParty, false, -1));
        mBuilder.addAction(action);

        action = new NotificationCompat.Action(R.drawable.ic_stat_content_reply,
                context.getString(R.string.S_Reply),
                buildMessagingPendingIntent(context, senderParty, recipientParty, true, -1));
        mBuilder.addAction(action);


        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setBackground(generateColorBitmap(NotificationManager.getNotificationColor(context), 400, 400));
        mBuilder.extend(wearableExtender);



        return new Pair<>(notificationId, mBuilder.build());
    }

    /**
     * Notification for one new message. Its id is the message id's hashCode, or the recipient's
     * summary id when groupSummary is true. For example, groupSummary false and mId "abc" gives
     * "abc".hashCode(), which is what updateMessagingNotification recomputes when it cancels
     * per-message notifications.
     */
    private static Pair<Integer, Notification> generateHealthDataNewMessageNotification(Context context,
                                                                                        MessagingParty senderParty,
                                                                                        MessagingParty recipientParty,
                                                                                        MessagingParty senderAgent,
                                                                                        Message msg,
                                                                                        Bitmap largeIconBmap,
                                                                                        Bitmap wearableBackgroundBmap,
                                                                                        boolean groupSummary) {

        Timber.d("generateHealthDataNewMessageNotification");
        final int notificationId = getMessagingNotificationId(recipientParty, Optional.<String>absent(), Optional.of(groupSummary), Optional.of(msg.getMessageId()));

        String title = senderParty.getDisplayName();

        String body;
        // The agent's name is prefixed only when an organization sent the message and an agent
        // party was resolved; otherwise the plain message text is shown.
        if (senderParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION && senderAgent != null) {
            body = context.getString(R.string.S_Name_label_message_VALUE, "\uD83D\uDCAC", senderAgent.getDisplayName(), msg.getMessage());
        } else {
            body = msg.getMessage();
        }


        NotificationCompat.Builder mBuilder = generateBaseBuilder(context);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);
        bigTextStyle.setSummaryText(recipientParty.getDisplayName());

        mBuilder.setStyle(bigTextStyle);

        // Tapping opens the thread itself (gotoMessageList true). The group key is the recipient
        // id, shared with the summaries built for the same recipient.
        mBuilder.setContentIntent(buildMessagingPendingIntent(context, senderParty, recipientParty, true, notificationId));
        mBuilder.setGroup(recipientParty.getId());
        mBuilder.setGroupSummary(groupSummary);
        if (largeIconBmap != null) {
            mBuilder.setLargeIcon(largeIconBmap);
        }


        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_stat_content_inbox,
                context.getString(R.string.S_Inbox),
                buildMessagingPendingIntent(context, senderParty, recipientParty, false, -1));
        NotificationCompat.Action actionReply = new NotificationCompat.Action(R.drawable.ic_stat_content_reply,
                context.getString(R.string.S_Reply),
                buildMessagingPendingIntent(context, senderParty, recipientParty, true, -1));
        mBuilder.addAction(action);
        mBuilder.addAction(actionReply);


        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setHintHideIcon(false);
        // Uses the loaded sender or agent photo as the wearable background when there is one;
        // otherwise a 400x400 square in the notification color.
        if (wearableBackgroundBmap != null) {
            wearableExtender.setBackground(wearableBackgroundBmap);
        } else {
            wearableExtender.setBackground(generateColorBitmap(NotificationManager.getNotificationColor(context), 400, 400));
        }

        mBuilder.extend(wearableExtender);

        return new Pair<>(notificationId, mBuilder.build());
    }

    /**
     * Content-free new message notification, used when health data must not be shown. The title
     * and body depend on the party types: a patient recipient sees an organization's name as the
     * title, or a generic title for other senders. Other recipients get a generic title, plus both
     * names when the sender is an organization.
     */
    private static Pair<Integer, Notification> generateSimpleNewMessageNotification(Context context, MessagingParty senderParty, MessagingParty recipientParty, User loggedInUser, boolean groupSummary) {

        Timber.d("generateSimpleNewMessageNotification");

        // With senderId present, groupSummary true gives the recipient id's hashCode. false gives
        // Math.abs(senderHash + recipientHash); the int addition may wrap, and Math.abs leaves
        // Integer.MIN_VALUE negative.
        final int notificationId = getMessagingNotificationId(recipientParty, Optional.of(senderParty.getId()), Optional.of(groupSummary), Optional.<String>absent());

        String title;
        String body;
        if (recipientParty.getPartyType() == MessagingParty.PartyType.PATIENT) {
            if (senderParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                title = senderParty.getDisplayName();
            } else {
                title = context.getString(R.string.S_New_Message);
            }
            body = context.getString(R.string.S_Received_new_message_from_VALUE, "\uD83D\uDCAC", senderParty.getDisplayName());
        } else {
            title = context.getString(R.string.S_New_Message);

            if (senderParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                body = context.getString(R.string.S_New_message_patient_organization_conversation_VALUE, "\uD83D\uDCAC", senderParty.getDisplayName(), recipientParty.getDisplayName());
            } else {
                body = context.getString(R.string.S_Received_new_message_from_VALUE, "\uD83D\uDCAC", senderParty.getDisplayName());
            }
        }


        NotificationCompat.Builder mBuilder = generateBaseBuilder(context);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);
        bigTextStyle.setSummaryText(recipientParty.getDisplayName());
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentIntent(buildMessagingPendingIntent(context, senderParty, recipientParty, true, notificationId));
        mBuilder.setGroup(recipientParty.getId());
        mBuilder.setGroupSummary(groupSummary);


        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setHintHideIcon(false);

        wearableExtender.setBackground(generateColorBitmap(NotificationManager.getNotificationColor(context), 400, 400));

        mBuilder.extend(wearableExtender);

        return new Pair<>(notificationId, mBuilder.build());
    }

    /**
     * Builds the back stack a messaging tap opens. Patient recipients start at PatientActivity on
     * the inbox tab. Other recipients start at LauncherActivity followed by the conversation list.
     * The thread screen is appended when gotoMessageList is true.
     */
    public static PendingIntent buildMessagingPendingIntent(Context context, MessagingParty senderParty, MessagingParty recipientParty, boolean gotoMessageList, int notificationId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        //Add listing page

        if (recipientParty.getPartyType() == MessagingParty.PartyType.PATIENT) {

            Intent intent = PatientActivity.generateIntent(context, recipientParty.getId(), PatientActivity.Tabs.INBOX);
            // The action strings embed party ids, so intents for different parties are not equal
            // under Intent.filterEquals. Combined with request code 0, this is what keeps
            // PendingIntents for different conversations apart.
            intent.setAction("inboxIntent:" + recipientParty.getId());

            intent = ArgUtils.addFromNotificationBoolean(intent, true);

            stackBuilder.addNextIntent(intent);
        } else {

            Intent intent = new Intent(context, LauncherActivity.class);
            intent.setAction("launcherIntent");
            stackBuilder.addNextIntent(intent);

            intent = InboxActivity.generateConversationListIntent(context, recipientParty);
            intent.setAction("inboxIntent:" + recipientParty.getId());
            intent = ArgUtils.addFromNotificationBoolean(intent, true);

            stackBuilder.addNextIntent(intent);
        }

        if (gotoMessageList) {
            //send them to convo task stack listing
            Intent intent = InboxActivity.generateMessagesIntent(context, recipientParty, senderParty);
            // The thread intent's action holds both ids separated by "|". Two notifications for
            // the same pair therefore share one PendingIntent key.
            intent.setAction("messageThreadIntent:" + recipientParty.getId() + "|" + senderParty.getId());
            stackBuilder.addNextIntent(intent);
        }

        if (stackBuilder.getIntentCount() > 0) {
            Intent intent = stackBuilder.getIntents()[stackBuilder.getIntentCount() - 1];
            ArgUtils.addFromNotificationBoolean(intent, true);
            ArgUtils.addNotificationId(intent, notificationId);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT: when an existing PendingIntent matches, its
        // extras are replaced by this call's, so every holder of that key uses the most recently
        // built extras.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Incoming-call notification whose id is roomId.hashCode(). The VIDEO_CALL_END branch of
     * onReceive cancels exactly this id, so the two must keep deriving it the same way.
     */
    private static Pair<Integer, Notification> generateVideoCallNotification(Context context, MessagingParty sender, MessagingParty recipient, MessagingParty senderAgent, String roomId, Bitmap largeIconBmap, Bitmap wearableBackgroundBmap) {

        Timber.d("generateVideoCallNotification");

        final int notificationId = roomId.hashCode();
        // Ignore sends a broadcast to IgnoreCallReceiver carrying the room id. The notification id
        // is its request code, so each room gets its own ignore PendingIntent.
        Intent ignoreIntent = new Intent(context, IgnoreCallReceiver.class);
        ignoreIntent.putExtra("roomId", roomId);
        PendingIntent pendingIntentIgnore = PendingIntent.getBroadcast(context, notificationId, ignoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent fullScreenPendingIntent = buildVideoPendingIntent(context, sender, recipient, roomId, notificationId);

        // High priority and the call category with a long vibration: start at once, vibrate 3 s,
        // pause 1 s, vibrate 3 s, pause 1 s. Red lights blink 3 s on and 3 s off. Answer opens the
        // stack built by buildVideoPendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[] { 0, 3000, 1000, 3000, 1000})
                .setCategory(Notification.CATEGORY_CALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(Color.RED, 3000, 3000)
                .setColor(NotificationManager.getNotificationColor(context))
                .setContentTitle(context.getString(R.string.S_Incoming_Call))
                .setContentText(sender.getDisplayName())
                .setFullScreenIntent(null, true)
                .addAction(R.drawable.ic_action_navigation_cancel_dark, context.getString(R.string.S_Ignore), pendingIntentIgnore)
                .addAction(R.drawable.ico_call, context.getString(R.string.S_Answer), fullScreenPendingIntent)
                .setSmallIcon(R.drawable.ico_call)
                .setLargeIcon(sender.getPhoto() == null ? null : URLUtils.getBitmapFromURL(sender.getPhoto().getBestThumbnailURL()))
                .setTicker(context.getString(R.string.applicationName))
                .setAutoCancel(true);

        Notification not = builder.build();

        // FLAG_INSISTENT repeats the sound and vibration until the notification is cancelled or
        // the user acts on it, for example by a VIDEO_CALL_END push or by tapping it.
        not.flags |= Notification.FLAG_INSISTENT;

        return new Pair<>(notificationId, not);
    }

    /**
     * Back stack for answering a call: launcher, conversation list, thread, then
     * VideoViewActivity. The last intent's "videoIntent:recipient|sender" action sets the
     * PendingIntent key, and request code 0 with FLAG_UPDATE_CURRENT means a newer call from the
     * same pair updates the room id in the existing PendingIntent.
     */
    public static PendingIntent buildVideoPendingIntent(Context context, MessagingParty senderParty, MessagingParty recipientParty, String roomId, int notificationId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        //Add listing page
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.setAction("launcherIntent");
        stackBuilder.addNextIntent(intent);

        intent = InboxActivity.generateConversationListIntent(context, recipientParty);
        intent.setAction("inboxIntent:" + recipientParty.getId());
        intent = ArgUtils.addFromNotificationBoolean(intent, true);

        stackBuilder.addNextIntent(intent);


        //send them to convo task stack listing
        intent = InboxActivity.generateMessagesIntent(context, recipientParty, senderParty);
        intent.setAction("messageThreadIntent:" + recipientParty.getId() + "|" + senderParty.getId());
        ArgUtils.addFromNotificationBoolean(intent, true);
        ArgUtils.addNotificationId(intent, notificationId);

        stackBuilder.addNextIntent(intent);

        intent = VideoViewActivity.generateIntent(context, null, roomId, senderParty);
        intent.setAction("videoIntent:" + recipientParty.getId() + "|" + senderParty.getId());
        ArgUtils.addFromNotificationBoolean(intent, true);
        ArgUtils.addNotificationId(intent, notificationId);

        stackBuilder.addNextIntent(intent);

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Unlike the messaging intents, the request code here is the notification id. The action
     * buttons pass 0, which keeps them apart from the content intent whose id is 2 or a task hash.
     */
    private static PendingIntent buildTasksPendingIntent(Context context, String userId, Task taskToEdit, ScheduleDay scheduleDay, int notificationId) {
        return buildTasksIntentBuilder(context, userId, taskToEdit, scheduleDay, notificationId).getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent buildSurveyPendingIntent(Context context, final String userId, final Survey survey, final ScheduleDay scheduleDay, final int notificationId) {
        return buildSurveyIntentBuilder(context, userId, survey, scheduleDay, notificationId).getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stack rooted at PatientActivity on the care plan tab for userId. A detail screen is pushed
     * only when both a task and a schedule day are given: the appointment editor for APPOINTMENT
     * tasks, TaskDetailsActivity for the rest.
     */
    private static TaskStackBuilder buildTasksIntentBuilder(Context context, String userId, Task taskToEdit, ScheduleDay scheduleDay, int notificationId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        //Add listing page
        Intent taskListIntent = PatientActivity.generateIntent(context, userId, PatientActivity.Tabs.CARE_PLAN);
        taskListIntent = ArgUtils.addFromNotificationBoolean(taskListIntent, true);
        taskListIntent = ArgUtils.addNotificationId(taskListIntent, notificationId);
        // The action holds the user id so that task stacks for different patients are distinct
        // PendingIntents.
        taskListIntent.setAction("tasksIntent" + userId);


        stackBuilder.addNextIntent(taskListIntent);

        if (taskToEdit != null && scheduleDay != null) {
            Intent intent;
            if (taskToEdit.getMeasurementType() == Task.MeasurementType.APPOINTMENT) {
                intent = AppointmentAddEditActivity.generateIntent(context, userId, taskToEdit, null);
            } else {
                intent = TaskDetailsActivity.generateIntent(context, userId, taskToEdit, scheduleDay);
            }

            if (intent != null) {
                // Setting the action to the task id keeps each task's PendingIntent distinct even
                // when the request codes match, as with the shared 0 used by the action buttons.
                intent.setAction(taskToEdit.getTaskId());
                stackBuilder.addNextIntent(intent);
            }
        }
        return stackBuilder;
    }
    /**
     * Same layout as buildTasksIntentBuilder for surveys. The root action is "surveyIntent" plus
     * the user id, and the detail intent's action is the survey id.
     */
    private static TaskStackBuilder buildSurveyIntentBuilder(final Context context, final String userId, final Survey survey, final ScheduleDay scheduleDay, final int notificationId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        //Add listing page
        Intent taskListIntent = PatientActivity.generateIntent(context, userId, PatientActivity.Tabs.CARE_PLAN);
        taskListIntent = ArgUtils.addFromNotificationBoolean(taskListIntent, true);
        taskListIntent = ArgUtils.addNotificationId(taskListIntent, notificationId);
        taskListIntent.setAction("surveyIntent" + userId);

        stackBuilder.addNextIntent(taskListIntent);

        if (survey != null && scheduleDay != null) {
            Intent intent = TaskDetailsActivity.generateIntent(context, userId, survey, scheduleDay);

            if (intent != null) {
                intent.setAction(survey.getSurveyId());
                stackBuilder.addNextIntent(intent);
            }
        }
        return stackBuilder;
    }

    /**
     * Single source of messaging notification ids. Both id forms below are tried first. With a
     * message id and a summary flag, the result is the recipient hash for a summary or the message
     * id hash otherwise. With a sender id and a summary flag, it is the recipient hash or
     * abs(senderHash + recipientHash). Any other combination gives the recipient hash, which is
     * the summary id.
     */
    private static int getMessagingNotificationId(MessagingParty recipientParty, Optional<String> optSenderId, Optional<Boolean> optGroupSummary, Optional<String> optMessageId) {
        if (optMessageId.isPresent() && optGroupSummary.isPresent()) {
            return optGroupSummary.get() ? recipientParty.getId().hashCode() : optMessageId.get().hashCode();
        } else if (optGroupSummary.isPresent() && optSenderId.isPresent()) {
            return optGroupSummary.get() ? recipientParty.getId().hashCode() : Math.abs(optSenderId.get().hashCode() + recipientParty.getId().hashCode());
        } else {
            return recipientParty.getId().hashCode();
        }
    }

    /**
     * Plain task alert whose tap opens the care-plan list. It sets no group key. Callers always
     * post it under NOTIFICATION_ID_TASK_ALERT, so it replaces the task summary and vice versa.
     */
    private static Notification generateSimpleTasksNotification(Context context, String message, User user) {

        PendingIntent tasksPi = buildTasksPendingIntent(context, user.getUserId(), null, null, NotificationHandler.NOTIFICATION_ID_TASK_ALERT);

        NotificationCompat.Builder mBuilder = generateBaseBuilder(context)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);
        mBuilder.setContentIntent(tasksPi);


        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setHintHideIcon(false);
        wearableExtender.setBackground(generateColorBitmap(NotificationManager.getNotificationColor(context), 400, 400));
        mBuilder.extend(wearableExtender);


        return mBuilder.build();
    }

    /**
     * Returns null when user or task is null, and callers map that to an empty stream. As a
     * summary it takes NOTIFICATION_ID_TASK_ALERT; otherwise it takes the task id's hashCode,
     * which updateTaskAlertNotification cancels when the task is completed or skipped.
     */
    public static Pair<Integer, Notification> generateHealthDataTaskNotification(Context context,
                                                                                 User user,
                                                                                 Task task,
                                                                                 ScheduleDay scheduleDay,
                                                                                 Bitmap largeIcon,
                                                                                 Bitmap wearableBackground,
                                                                                 boolean groupSummary) {

        Pair pair = null;
        if (user != null && task != null) {

            int notificationId = NotificationHandler.NOTIFICATION_ID_TASK_ALERT;
            if (!groupSummary) {
                notificationId = task.getTaskId().hashCode();
            }

            PendingIntent tasksPi = buildTasksPendingIntent(context, user.getUserId(), task, scheduleDay, notificationId);

            NotificationCompat.Builder mBuilder = generateBaseBuilder(context);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // With one row line, "Task" becomes the title and row 0 the body. With two or more,
            // row 0 is the title and row 1 the body. With zero, no title, text, style or tap
            // intent is set, and the title from generateBaseBuilder remains.
            int taskLineCount = TaskUiUtils.getRowLineCountForTask(task);
            if (taskLineCount > 0) {

                String title = TaskUiUtils.getTaskRowString(task, 0).toString();
                String body;
                if (taskLineCount == 1) {
                    body = title;
                    title = context.getString(R.string.S_Task);
                } else {
                    body = TaskUiUtils.getTaskRowString(task, 1).toString();
                }

                mBuilder.setContentIntent(tasksPi);


                mBuilder.setContentTitle(title);
                bigTextStyle.setBigContentTitle(title);

                if (!TextUtils.isEmpty(body)) {
                    mBuilder.setContentText(body);
                    bigTextStyle.bigText(body);
                }

                mBuilder.setStyle(bigTextStyle);
            }

            mBuilder.setGroup(NotificationHandler.GROUP_TASKS);
            mBuilder.setGroupSummary(groupSummary);
            if (largeIcon != null) {
                mBuilder.setLargeIcon(largeIcon);
            }

            // Open Task goes to the task's detail screen and Task List to the care plan. Both use
            // request code 0 and are kept apart by the task id action on the last intent.
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_stat_navigation_check,
                    context.getString(R.string.S_Open_Task),
                    buildTasksPendingIntent(context, user.getUserId(), task, scheduleDay, 0));

            mBuilder.addAction(action);

            action = new NotificationCompat.Action(R.drawable.ic_stat_action_list,
                    context.getString(R.string.S_Task_List),
                    buildTasksPendingIntent(context, user.getUserId(), null, null, 0));

            mBuilder.addAction(action);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            wearableExtender.setHintHideIcon(false);
            if (wearableBackground != null) {
                wearableExtender.setBackground(wearableBackground);
            }
            mBuilder.extend(wearableExtender);

            pair = new Pair<>(notificationId, mBuilder.build());
        }

        return pair;
    }

    /**
     * Survey counterpart of generateHealthDataTaskNotification. It returns null unless user and
     * survey are non-null and the survey has a name. The id is NOTIFICATION_ID_TASK_ALERT as a
     * summary, otherwise the survey id's hashCode.
     */
    private static Pair<Integer, Notification> generateHealthDataSurveyNotification(Context context,
                                                                                    User user,
                                                                                    Survey survey,
                                                                                    ScheduleDay scheduleDay,
                                                                                    Bitmap largeIcon,
                                                                                    Bitmap wearableBackground,
                                                                                    boolean groupSummary) {

        int notificationId;
        Pair pair = null;
        if (user != null && survey != null && !TextUtils.isEmpty(survey.getSurveyName())) {

            if (groupSummary) {
                notificationId = NotificationHandler.NOTIFICATION_ID_TASK_ALERT;
            } else {
                notificationId = survey.getSurveyId().hashCode();
            }

            PendingIntent tasksPi = buildSurveyPendingIntent(context, user.getUserId(), survey, scheduleDay, notificationId);

            NotificationCompat.Builder mBuilder = generateBaseBuilder(context);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();


            {

                // The survey name serves as both title and body, so the collapsed and expanded
                // text are the same.
                String title = survey.getSurveyName();
                String body = survey.getSurveyName();

                mBuilder.setContentIntent(tasksPi);

                mBuilder.setContentTitle(title);
                bigTextStyle.setBigContentTitle(title);

                if (!TextUtils.isEmpty(body)) {
                    mBuilder.setContentText(body);
                    bigTextStyle.bigText(body);
                }

                mBuilder.setStyle(bigTextStyle);
            }

            mBuilder.setGroup(NotificationHandler.GROUP_TASKS);
            mBuilder.setGroupSummary(groupSummary);
            if (largeIcon != null) {
                mBuilder.setLargeIcon(largeIcon);
            }

            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_stat_navigation_check,
                    context.getString(R.string.S_Open_Task),
                    buildSurveyPendingIntent(context, user.getUserId(), survey, scheduleDay, 0));

            mBuilder.addAction(action);

            action = new NotificationCompat.Action(R.drawable.ic_stat_action_list,
                    context.getString(R.string.S_Task_List),
                    buildTasksPendingIntent(context, user.getUserId(), null, null, 0));

            mBuilder.addAction(action);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            wearableExtender.setHintHideIcon(false);
            if (wearableBackground != null) {
                wearableExtender.setBackground(wearableBackground);
            }
            mBuilder.extend(wearableExtender);

            pair = new Pair<>(notificationId, mBuilder.build());
        }

        return pair;
    }

    /**
     * Inbox-style summary for today's tasks and surveys, always under NOTIFICATION_ID_TASK_ALERT.
     * It throws when the date has no schedule day or both lists are null. In getTaskNotifications
     * that exception becomes an error in the flatMap, and onErrorReturn replaces the stream with
     * the notification built from the push text.
     */
    private static Pair<Integer, Notification> generateHealthDataTasksSummaryNotification(Context context, User user, Schedule schedule, LocalDate date, String defaultTitle, String defaultBody) {


        ScheduleDay scheduleDay = schedule.getScheduleDay(date);

        if (scheduleDay == null || (scheduleDay.getTasks() == null && scheduleDay.getSurveys() == null)) {
            throw new RuntimeException("There doesn't appear to be any tasks for the supplided date:" + date);
        } else {

            ArrayList<Task> tasks = new ArrayList<>();
            if (scheduleDay.getTasks() != null && scheduleDay.getTasks().size() > 0) {
                tasks.addAll(scheduleDay.getTasks());

                //sort tasks
                Collections.sort(tasks, (task1, task2) -> {
                    int comp = -1;
                    if(task1 != null && task2 != null){
                        if (task1.getState() != task2.getState()) {
                            if (task1.getState() == Task.State.IN_PROGRESS ||
                                    (task1.getState() == Task.State.INCOMPLETE && task2.getState() != Task.State.IN_PROGRESS)) {
                                comp = -1;
                            } else {
                                comp = 1;
                            }
                        } else {
                            if (!TextUtils.isEmpty(task1.getName()) && !TextUtils.isEmpty(task2.getName())) {
                                comp = task1.getName().compareTo(task2.getName());
                            } else {
                                comp = 0;
                            }
                        }
                    }else if(task1 == null && task2 == null) {
                        comp = 0;
                    }else if(task1 == null) {
                        comp = 1;
                    }
                    return comp;
                });
            }

            ArrayList<Survey> surveys = new ArrayList<>();
            if (scheduleDay.getSurveys() != null && scheduleDay.getSurveys().size() > 0) {
                surveys.addAll(scheduleDay.getSurveys().values());

                //sort surveys
                Collections.sort(surveys, (task1, task2) -> {
                    int comp = -1;
                    if(task1 != null && task2 != null){
                        if (task1.getTaskState() != task2.getTaskState()) {
                            if (task1.getTaskState() == Task.State.IN_PROGRESS ||
                                    (task1.getTaskState() == Task.State.INCOMPLETE && task2.getTaskState() != Task.State.IN_PROGRESS)) {
                                comp = -1;
                            } else {
                                comp = 1;
                            }
                        } else {
                            if (!TextUtils.isEmpty(task1.getSurveyName()) && !TextUtils.isEmpty(task2.getSurveyName())) {
                                comp = task1.getSurveyName().compareTo(task2.getSurveyName());
                            } else {
                                comp = 0;
                            }
                        }
                    }else if(task1 == null && task2 == null){
                        comp = 0;
                    }else if(task1 == null){
                        comp = 1;
                    }
                    return comp;
                });
            }

            // The total of tasks and surveys, including finished ones, becomes the notification
            // number.
            int totalTasks = tasks.size() + surveys.size();

            int completeTasks = 0;
            int inprogressTasks = 0;

            if (tasks.size() > 0) {
                for (Task task : tasks) {
                    if (task.getState() == Task.State.COMPLETE || task.getState() == Task.State.SKIPPED) {
                        completeTasks++;
                    } else if (task.getState() == Task.State.IN_PROGRESS) {
                        inprogressTasks++;
                    }
                }
            }

            if (surveys.size() > 0) {
                for (Survey survey : surveys) {
                    if (survey.getTaskState() == Task.State.COMPLETE || survey.getTaskState() == Task.State.SKIPPED) {
                        completeTasks++;
                    } else if (survey.getTaskState() == Task.State.IN_PROGRESS) {
                        inprogressTasks++;
                    }
                }
            }

            Timber.d("generateHealthDataTasksSummaryNotification");

            int notificationId = NotificationHandler.NOTIFICATION_ID_TASK_ALERT;

            String title = defaultTitle;
            String body = defaultBody;

            NotificationCompat.Builder mBuilder = generateBaseBuilder(context);
            mBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(body);
            // Tapping the summary opens the care-plan list with NOTIFICATION_ID_TASK_ALERT as
            // request code and notification id.
            mBuilder.setContentIntent(buildTasksPendingIntent(context, user.getUserId(), null, null, notificationId));
            mBuilder.setNumber(totalTasks);
            mBuilder.setGroup(NotificationHandler.GROUP_TASKS);
            mBuilder.setGroupSummary(true);

            NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
            bigTextStyle.setBigContentTitle(title);

            for (Task task : tasks) {
                // Tasks with no row text are left out of the expanded list. Finished or skipped
                // ones stay in with a strikethrough across the whole line.
                if (TaskUiUtils.getRowLineCountForTask(task) > 0) {

                    SpannableString spannableString = new SpannableString(TaskUiUtils.getTaskRowString(task, 0));


                    if (task.getState() == Task.State.SKIPPED || task.getState() == Task.State.COMPLETE) {
                        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    bigTextStyle.addLine(spannableString);
                }
            }

            for (Survey survey : surveys) {
                if (survey != null && !TextUtils.isEmpty(survey.getSurveyName())) {

                    SpannableString spannableString = new SpannableString(TaskUiUtils.getTaskRowString(survey.getSurveyName(), survey.getHeadTask().orNull(), 0, new TaskUiUtils.TaskUiSettings()));

                    if (survey.getTaskState() == Task.State.SKIPPED || survey.getTaskState() == Task.State.COMPLETE) {
                        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    bigTextStyle.addLine(spannableString);
                }
            }
            // The user's email address is shown as the summary line of the expanded view.
            bigTextStyle.setSummaryText(user.getEmailAddress());
            mBuilder.setStyle(bigTextStyle);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            wearableExtender.setHintHideIcon(false);
            wearableExtender.setBackground(generateColorBitmap(NotificationManager.getNotificationColor(context), 400, 400));
            mBuilder.extend(wearableExtender);

            return new Pair<>(notificationId, mBuilder.build());
        }
    }

    /**
     * Shared defaults for most notifications: the notification color for the accent and the lights
     * (200 ms on, 3000 ms off), the small icon, the application name as the default title, and
     * auto-cancel on tap.
     */
    private static NotificationCompat.Builder generateBaseBuilder(Context context) {
        int color = NotificationManager.getNotificationColor(context);
        return new NotificationCompat.Builder(context)
                .setLights(color, 200, 3000)
                .setColor(color)
                .setSmallIcon(R.drawable.notification_small)
                .setContentTitle(context.getString(R.string.applicationName))
                .setAutoCancel(true);
    }

    /**
     * Uses the accent color resource unless the last seen branding defines "PRIMARY". It is read
     * on every call, so a branding change applies to the next notification built.
     */
    public static int getNotificationColor(Context context) {
        int color = ContextCompat.getColor(context, R.color.accent);
        if (Core.settings().getLastSeenBranding().isPresent()) {
            Branding branding = Core.settings().getLastSeenBranding().get();
            if (branding.hasColor("PRIMARY")) {
                color = branding.getColor("PRIMARY");
            }
        }
        return color;
    }

    /**
     * Fills a w*h int array with one ARGB color. A 400x400 background holds 160,000 ints.
     */
    private static Bitmap generateColorBitmap(int color, int w, int h) {
        int[] colors = new int[w * h];
        Arrays.fill(colors, color);
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }

    private static Observable<Optional<Bitmap>> loadLargeIconBitmap(final Context context, final String url) {
        int dimen = context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_size);
        // The large icon is cropped to a circle only on Lollipop and later. The load gives up
        // after 30 seconds.
        return loadBitmap(context, url, dimen, dimen, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP, 30);
    }

    private static Observable<Optional<Bitmap>> loadWearableBackgroundBitmap(final Context context, final String url) {
        // Wearable backgrounds are loaded at a fixed 400x400 and never cropped.
        return loadBitmap(context, url, 400, 400, false, 30);
    }

    private static Observable<Pair<Optional<Bitmap>, Optional<Bitmap>>> loadLargeIconAndWearableBackground(final Context context, final String url) {
        // Both loads are dressed, so each emits exactly one Optional, absent on error or timeout.
        // The zip therefore always produces one pair.
        return Observable.zip(loadLargeIconBitmap(context, url), loadWearableBackgroundBitmap(context, url), (objectOne, objectTwo) -> new Pair<>(objectOne, objectTwo));
    }

    private static Observable<Optional<Bitmap>> loadLargeIconBitmap(final Context context, final int resId) {
        int dimen = context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_size);
        return loadBitmap(context, resId, dimen, dimen, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP, 30);
    }

    private static Observable<Optional<Bitmap>> loadWearableBackgroundBitmap(final Context context, final int resId) {
        return loadBitmap(context, resId, 400, 400, false, 30);
    }

    /**
     * Composes a task icon: the resource is tinted with forgroundColor, scaled to 60% and centered
     * in a dimen x dimen square. On Lollipop and later the square gets a backgroundColor fill and
     * a circle crop. If the resource fails to load, the absent Optional is passed through
     * unchanged.
     */
    public static Observable<Optional<Bitmap>> loadLargeIconBitmap(final Context context, final int resId, final int backgroundColor, final int forgroundColor) {
        int dimen = context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_size);
        return loadBitmap(context, resId, dimen, dimen, false, 30).flatMap(bitmapOptional -> {
            Observable<Optional<Bitmap>> observable;
            if (bitmapOptional.isPresent()) {
                Bitmap forgroundBmap = bitmapOptional.get();
                Bitmap bmOverlay = Bitmap.createBitmap(dimen, dimen, forgroundBmap.getConfig());


                Canvas canvas = new Canvas(bmOverlay);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bitmap backgroundBmap = generateColorBitmap(backgroundColor, dimen, dimen);
                    canvas.drawBitmap(backgroundBmap, 0, 0, null);
                    backgroundBmap.recycle();
                }

                Paint paint = new Paint();
                paint.setColor(forgroundColor);
                paint.setStyle(Paint.Style.FILL);
                // SRC_ATOP paints the foreground color only where the icon has pixels, so the icon
                // keeps its shape but takes the single color.
                ColorFilter filter = new PorterDuffColorFilter(forgroundColor, PorterDuff.Mode.SRC_ATOP);
                paint.setColorFilter(filter);
                float shrinkToPercentage = 0.6f;

                // Example: dimen 64 and a 64x64 icon give target 38x38 (64*0.6 = 38.4, truncated)
                // and offsets (64-38)/2 = 13 on each axis.
                int targetWidth = (int) (forgroundBmap.getWidth() * shrinkToPercentage);
                int targetHeight = (int) (forgroundBmap.getHeight() * shrinkToPercentage);

                int leftOffset = (int) ((dimen - targetWidth) / 2.0f);
                int topOffset = (int) ((dimen - targetHeight) / 2.0f);

                canvas.drawBitmap(Bitmap.createScaledBitmap(forgroundBmap, targetWidth, targetHeight, true),
                        leftOffset, topOffset, paint);

                // The loaded foreground bitmap is recycled once it has been drawn into bmOverlay.
                forgroundBmap.recycle();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    CircleTransform transform = new CircleTransform();
                    observable = Observable.just(Optional.of(transform.transform(bmOverlay)));
                } else {
                    observable = Observable.just(Optional.of(bmOverlay));
                }
            } else {
                observable = Observable.just(bitmapOptional);
            }

            return observable;
        });
    }

    private static Observable<Optional<Bitmap>> loadBitmap(final Context context, String url, int w, int h, boolean circle, int timeoutSeconds) {
        return dressBitmapObservable(loadBitmap(context, url, w, h, circle), timeoutSeconds);
    }

    private static Observable<Optional<Bitmap>> loadBitmap(final Context context, int resId, int w, int h, boolean circle, int timeoutSeconds) {
        return dressBitmapObservable(loadBitmap(context, resId, w, h, circle), timeoutSeconds);
    }

    /**
     * Wraps the bitmap in Optional, keeps only the first item, and applies the timeout. Every
     * error, whether an empty URL, a Picasso failure or a timeout, becomes absent, so image
     * problems never fail a notification stream.
     */
    private static Observable<Optional<Bitmap>> dressBitmapObservable(Observable<Bitmap> bmapObservable, int timeoutSeconds) {
        return bmapObservable.map(bMap -> (Optional<Bitmap>) Optional.of(bMap)).take(1)
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .onErrorReturn(throwable -> Optional.<Bitmap>absent());
    }

    private static Observable<Bitmap> loadBitmap(final Context context, final String url, final int w, final int h, final boolean circle) {

        // An empty or null URL errors at once without touching Picasso. Otherwise Picasso's
        // blocking get() runs on the io scheduler. resize with centerInside fits the image within
        // w x h while keeping its aspect ratio.
        return TextUtils.isEmpty(url) ? Observable.error(new Throwable("Empty image URL")) : Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    Bitmap bmap;
                    if (circle) {
                        bmap = Picasso.with(context).load(url).transform(new CircleTransform()).resize(w, h).centerInside().get();
                    } else {
                        bmap = Picasso.with(context).load(url).resize(w, h).centerInside().get();
                    }

                    subscriber.onNext(bmap);
                    subscriber.onCompleted();
                    Timber.d("bmap got!");
                } catch (Exception e) {
                    subscriber.onError(e);
                    Timber.e(e, "bmap error!");
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private static Observable<Bitmap> loadBitmap(final Context context, final int resId, final int w, final int h, final boolean circle) {

        // Resource-id counterpart of the URL loader, also run on the io scheduler with Picasso's
        // blocking get().
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    Bitmap bmap;
                    if (circle) {
                        bmap = Picasso.with(context).load(resId).transform(new CircleTransform()).resize(w, h).centerInside().get();
                    } else {
                        bmap = Picasso.with(context).load(resId).resize(w, h).centerInside().get();
                    }

                    subscriber.onNext(bmap);
                    subscriber.onCompleted();
                    Timber.d("bmap got!");
                } catch (Exception e) {
                    subscriber.onError(e);
                    Timber.e(e, "bmap error!");
                }
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Receives push bundles from the notifications library and turns them into notifications. It
     * also offers the helpers that rebuild or cancel task and message notifications after local
     * changes.
     */
    public static class NotificationHandler extends NotificationsHandler {

        /**
         * Fixed ids: 1 for raw pushes and 2 for the task alert summary, the simple task
         * notification, and a lone task or survey notification. Hashed ids are not checked against
         * these.
         */
        public static final int NOTIFICATION_ID_RAW = 1;
        public static final int NOTIFICATION_ID_TASK_ALERT = 2;

        /**
         * Group key shared by all task and survey notifications and their summary.
         */
        public static final String GROUP_TASKS = "GROUP_TASKS";

        /**
         * Bundle keys shared by the push payload and the bundles built here. The sender and
         * recipient keys are also used by video pushes.
         */
        private static final String BUNDLE_KEY_ROOM_ID = "roomId";
        private static final String BUNDLE_KEY_USERID = "userId";

        private static final String BUNDLE_KEY_QUIET = "quiet";
        private static final String BUNDLE_KEY_NOTIFICATION_TYPE = "type";

        private static final String BUNDLE_KEY_MESSAGE_ID = "mId";
        private static final String BUNDLE_KEY_MESSAGE = "alert";

        private static final String BUNDLE_KEY_MESSAGE_SENDER_ID = "sId";
        private static final String BUNDLE_KEY_MESSAGE_SENDER_TYPE = "sType";
        private static final String BUNDLE_KEY_MESSAGE_RECIPIENT_ID = "rId";
        private static final String BUNDLE_KEY_MESSAGE_RECIPIENT_TYPE = "rType";

        /**
         * Wire strings for party types under "sType" and "rType". partyTypeParser and
         * partyTypeToString map them in both directions.
         */
        public static final String MESSAGING_PARTY_TYPE_USER = "User";
        public static final String MESSAGING_PARTY_TYPE_PATIENT = "Patient";
        public static final String MESSAGING_PARTY_TYPE_ORG = "Org";

        /**
         * The messaging and video subscriptions are held per handler instance. A new MESSAGE or
         * VIDEO push on the same instance unsubscribes the previous one, which stops its work and
         * releases its wake lock.
         */
        private Subscription mMessagingNotificationSubscription;
        private Subscription mVideoNotificationSubscription;

        //Make sure bundles use the above keys so that can be constructed and interpreted properly inside and outside of code
        public static Bundle generateBaseNotificationBundle(final String message, final String userId, final String pushType, final boolean quiet) {
            // Empty message, userId or type values are left out of the bundle, so onReceive sees
            // them as absent. quiet is always stored as the string "true" or "false".
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(message)) {
                bundle.putString(BUNDLE_KEY_MESSAGE, message);
            }
            if (!TextUtils.isEmpty(userId)) {
                bundle.putString(BUNDLE_KEY_USERID, userId);
            }
            if (!TextUtils.isEmpty(pushType)) {
                bundle.putString(BUNDLE_KEY_NOTIFICATION_TYPE, pushType);
            }
            bundle.putString(BUNDLE_KEY_QUIET, String.valueOf(quiet));

            return bundle;
        }

        public static Bundle generateMessageNotificationBundle(final String message, final String userId, final boolean quiet, final String messageId, final String senderId, final MessagingParty.PartyType senderType, final String recipientId, final MessagingParty.PartyType recipientType) {
            // Builds a MESSAGE bundle with the fields getMessagingNotifications requires. Party
            // types are written as the wire strings above.
            Bundle bundle = generateBaseNotificationBundle(message, userId, NotificationManager.PUSH_TYPE_MESSAGE, quiet);
            bundle.putString(BUNDLE_KEY_MESSAGE_ID, messageId);
            bundle.putString(BUNDLE_KEY_MESSAGE_SENDER_ID, senderId);
            bundle.putString(BUNDLE_KEY_MESSAGE_SENDER_TYPE, partyTypeToString(senderType));
            bundle.putString(BUNDLE_KEY_MESSAGE_RECIPIENT_ID, recipientId);
            bundle.putString(BUNDLE_KEY_MESSAGE_RECIPIENT_TYPE, partyTypeToString(recipientType));

            return bundle;
        }

        /**
         * Maps a wire string to a party type and returns null for unknown strings, which the
         * getters treat as a missing field. Switching on a null String throws
         * NullPointerException.
         */
        private static MessagingParty.PartyType partyTypeParser(final String partyTypeString) {

            MessagingParty.PartyType type = null;
            switch (partyTypeString) {
                case MESSAGING_PARTY_TYPE_ORG:
                    type = MessagingParty.PartyType.ORGANIZATION;
                    break;
                case MESSAGING_PARTY_TYPE_PATIENT:
                    type = MessagingParty.PartyType.PATIENT;
                    break;
                case MESSAGING_PARTY_TYPE_USER:
                    type = MessagingParty.PartyType.USER;
                    break;
            }

            return type;
        }

        /**
         * Inverse of partyTypeParser. A null partyType throws NullPointerException in the enum
         * switch.
         */
        private static String partyTypeToString(final MessagingParty.PartyType partyType) {

            String string = null;
            switch (partyType) {
                case ORGANIZATION:
                    string = MESSAGING_PARTY_TYPE_ORG;
                    break;
                case PATIENT:
                    string = MESSAGING_PARTY_TYPE_PATIENT;
                    break;
                case USER:
                    string = MESSAGING_PARTY_TYPE_USER;

                    break;
            }
            return string;
        }

        /**
         * Entry point for every push. It waits for a settled login state, checks that the push
         * targets the logged-in user and has a type, then dispatches on the type. The whole wait
         * runs under a partial wake lock and is limited to two minutes.
         */
        @Override
        public void onReceive(final Context context, final Bundle bundle) {

            Timber.d("onReceive");

            //Log the bundle
            for (String key : bundle.keySet()) {
                Timber.d("onReceive - bundle key:" + key + " value:" + bundle.get(key));
            }

            // A missing quiet value counts as false, and any capitalisation of "true" counts as
            // quiet.
            boolean quiet = bundle.getString(BUNDLE_KEY_QUIET, "false").equalsIgnoreCase("true");

            // Skips every login state other than LOGGED_IN and LOGGED_OUT and maps the first
            // settled one to a boolean. A push that arrives while login is still changing waits
            // here.
            Observable<Boolean> loggedInObservable = Core.loginstate().getLoginState().asObservable()
                    .filter(loginState -> (loginState == LoginStateManager.LoginState.LOGGED_IN || loginState == LoginStateManager.LoginState.LOGGED_OUT))
                    .map(loginState -> loginState == LoginStateManager.LoginState.LOGGED_IN)
                    .take(1);

            //This gets a Triplet of Optional Strings, in the order message, userId, and type
            Observable<Triplet<Optional<String>, Optional<String>, Optional<String>>> bundleElementsObservable = Observable.just(bundle)
                    .map(pushBundle -> new Triplet<>(Optional.fromNullable(pushBundle.getString(BUNDLE_KEY_MESSAGE, null)),
                            Optional.fromNullable(pushBundle.getString(BUNDLE_KEY_USERID, null)),
                            Optional.fromNullable(pushBundle.getString(BUNDLE_KEY_NOTIFICATION_TYPE, null))));


            // True only when a logged-in user id exists, the push has a userId, and the two are
            // equal. A push without userId is always rejected.
            Observable<Boolean> correctUserObservable = bundleElementsObservable.map(objects -> Core.settings().getLoggedInUserId().isPresent() && objects.getValue1().isPresent() && Core.settings().getLoggedInUserId().get().equals(objects.getValue1().get()));

            //Acquire wakelock while notification being processed
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // acquire() is called without a timeout. The lock is released in finallyDo, which runs
            // after success, error or the two-minute timeout.
            PowerManager.WakeLock lock = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OuterPIONotificationWakelock");
            if (lock != null) {
                lock.acquire();
            }

            Observable.zip(loggedInObservable, correctUserObservable, bundleElementsObservable, (loggedIn, notificationTargetsLoggedInUser, messageUseridNotificationtype) -> {
                        // Any failed check throws inside the zip. The exception reaches the error
                        // handler below, which logs it, and no notification is shown.
                        if (!loggedIn || !notificationTargetsLoggedInUser || !messageUseridNotificationtype.getValue2().isPresent()) {
                            throw new RuntimeException("Insufficient or incorrect data to display push notification");
                        }
                        return messageUseridNotificationtype;
                    }
            ).take(1).timeout(2, TimeUnit.MINUTES)//Give up if the login state and push data don't arrive within two minutes
                    .finallyDo(() -> {
                        if (lock != null) {
                            if (lock.isHeld()) {
                                lock.release();
                            }
                        }
                    })
                    .subscribe(messageUseridNotificationtype -> {

                                String message = messageUseridNotificationtype.getValue0().orNull();//Any notification can have a message
                                String userId = messageUseridNotificationtype.getValue1().orNull();//Any notification can have a userId
                                String type = messageUseridNotificationtype.getValue2().get();

                                // Raw and task subscriptions are not stored, so several of them
                                // can run at once. Message and video pushes first cancel the
                                // previous subscription of their kind.
                                switch (type) {
                                    case PUSH_TYPE_RAW:
                                        subscribeToNotificationObservable(context, quiet, getRawNotifications(context, message));
                                        break;
                                    case PUSH_TYPE_TASK_ALERT:
                                        subscribeToNotificationObservable(context, quiet, getTaskNotifications(context, message, userId));
                                        break;
                                    case PUSH_TYPE_MESSAGE:
                                        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mMessagingNotificationSubscription));
                                        mMessagingNotificationSubscription = subscribeToNotificationObservable(context, quiet, getMessagingNotifications(context, userId, bundle));
                                        break;
                                    case PUSH_TYPE_VIDEO_RECEIVE:
                                        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mVideoNotificationSubscription));
                                        mVideoNotificationSubscription = subscribeToNotificationObservable(context, quiet, getVideoNotifications(context, userId, bundle));
                                        break;
                                    case PUSH_TYPE_VIDEO_END:
                                        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mVideoNotificationSubscription));

                                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                                        // Cancels the call notification by roomId.hashCode(),
                                        // matching the id from generateVideoCallNotification. It
                                        // then broadcasts "CALL_REJECTED_FILTER" locally for
                                        // in-app receivers.
                                        notificationManagerCompat.cancel(bundle.getString(BUNDLE_KEY_ROOM_ID).hashCode());

                                        //Fire local broadcast intent
                                        Intent intent = new Intent("CALL_REJECTED_FILTER");
                                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

                                        break;
                                    default:
                                        // An exception thrown in onNext is passed to the error
                                        // handler below by RxJava's subscriber, so an unknown type
                                        // is only logged.
                                        throw new RuntimeException("Unknown push type");
                                }
                            },
                            throwable -> {
                                Timber.e(throwable, "Failure to kick off notification build");
                            });

        }

        /**
         * Refreshes or cancels the task alert notifications for the given user.
         */
        public void updateTaskAlertNotification(Context context, String userId, Task taskChanged) {

            Timber.d("updateTaskAlertNotification - userId:" + userId + " taskChanged:" + (taskChanged != null));

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            Observable.combineLatest(Core.data().getSchedule(userId).valueStream().distinctUntilChanged(), Core.data().getUser(userId).valueStream().distinctUntilChanged(),
                    Pair::with).take(1)
                    .subscribe(objects -> {
                        Timber.d("updateTaskAlertNotification - call");

                        //Grab schedule
                        Schedule schedule = objects.getValue0();
                        User user = objects.getValue1();
                        LocalDate today = LocalDate.now();
                        ScheduleDay day = schedule.getScheduleDay(today);

                        // The cancelled id is the task id's hashCode, the id that
                        // generateHealthDataTaskNotification gives a non-summary task
                        // notification.
                        if (taskChanged != null && (taskChanged.getState() == Task.State.COMPLETE || taskChanged.getState() == Task.State.SKIPPED)) {
                            Timber.d("updateTaskAlertNotification - calling cancel on notification:" + taskChanged.getTaskId().hashCode());
                            notificationManagerCompat.cancel(taskChanged.getTaskId().hashCode());
                        }

                        if (day != null && day.getTasks() != null && day.getTasks().size() > 0 && !TaskUiUtils.isComplete(day)) {
                            Timber.d("updateTaskAlertNotification - begin main task summary notification management");

                            boolean taskAlertSummaryShowing = false;
                            ActiveNotificationDirectory directory = Core.settings().getActiveNotificationDirectory().orNull();
                            if (directory != null) {
                                taskAlertSummaryShowing = directory.getNotificationIdActive(NotificationHandler.NOTIFICATION_ID_TASK_ALERT);
                            }

                            int alertCount = TaskUiUtils.countIncompleteTasks(day, true);

                            Timber.d("updateTaskAlertNotification - taskAlertSummaryShowing:" + taskAlertSummaryShowing + " alertCount:" + alertCount);

                            // While the summary is showing and tasks remain, a local TASK_ALERT
                            // bundle is fed through a new handler's onReceive. It passes the same
                            // login and user checks as a real push and rebuilds all task
                            // notifications. Example: three open tasks give the plural message
                            // with the user's name and 3.
                            if (taskAlertSummaryShowing && alertCount > 0) {
                                String tasksString = context.getResources().getQuantityString(R.plurals.default_task_notification_message, alertCount, user.getFullName(), alertCount);

                                Bundle args = generateBaseNotificationBundle(tasksString, userId, NotificationManager.PUSH_TYPE_TASK_ALERT, false);
                                NotificationHandler handler = new NotificationHandler();
                                handler.onReceive(context, args);
                            } else if (taskAlertSummaryShowing) {
                                NotificationManagerCompat.from(context).cancel(NotificationHandler.NOTIFICATION_ID_TASK_ALERT);
                            }
                        } else {
                            // Reached when today has no tasks or everything is complete, so the
                            // task alert summary is cancelled.
                            NotificationManagerCompat.from(context).cancel(NotificationHandler.NOTIFICATION_ID_TASK_ALERT);
                        }
                    }, throwable -> {
                        Timber.e(throwable, "updateTaskAlertNotification");
                    });
        }

        /**
         * Cancels the notifications of a thread once it has no unread messages; otherwise it does
         * nothing. Ids are gathered in a set because several formulas yield the same recipient
         * hash.
         */
        public void updateMessagingNotification(Context context, final MessagingParty presentMessagingParty, final MessagingParty otherParty, final Optional<String> optMessageId) {

            Timber.d("updateMessagingNotification present:" + presentMessagingParty.getDisplayName() + " otherParty:" + otherParty.getDisplayName());
            Timber.d("updateMessagingNotification present.getId():" + presentMessagingParty.getId() + " hashCode:" + presentMessagingParty.getId().hashCode());
            Timber.d("updateMessagingNotification otherParty.getId():" + otherParty.getId() + " hashCode:" + otherParty.getId().hashCode());

            if (optMessageId.isPresent()) {
                Timber.d("updateMessagingNotification optMessageId.get():" + optMessageId.get());
            }


            ConversationManager convo = Core.inbox().conversations(presentMessagingParty);
            MessageManager msgs = convo.messages(otherParty);
            if (!msgs.getUnread()) {
                //Cancel the conversation wide notifications
                Set<Integer> cancelNotificationIds = new HashSet<>();
                // Includes the recipient's plain summary id and the group-summary id, both the
                // present party's id hashCode. It also includes abs(2 * that hash), the
                // non-summary sender-keyed form computed with the present party as sender.
                cancelNotificationIds.add(getMessagingNotificationId(presentMessagingParty, Optional.<String>absent(), Optional.<Boolean>absent(), Optional.<String>absent()));
                int groupSummaryId = getMessagingNotificationId(presentMessagingParty, Optional.of(presentMessagingParty.getId()), Optional.of(true), Optional.<String>absent());

                cancelNotificationIds.add(groupSummaryId);
                cancelNotificationIds.add(getMessagingNotificationId(presentMessagingParty, Optional.of(presentMessagingParty.getId()), Optional.of(false), Optional.<String>absent()));

                //Now handle per message ids
                if (optMessageId.isPresent()) {

                    if (msgs.getMessages() != null && msgs.getMessages().size() > 0) {
                        //Go through and cancel all messages up to and including this one

                        List<Message> messages = new ArrayList<>(msgs.getMessages());

                        // Walks newest first, cancelling the summary and message-hash ids of each
                        // message, and stops after the message matching optMessageId. Example: m3,
                        // m2, m1 with optMessageId m2 cancels ids for m3 and m2. If the id is
                        // never found, every message's ids are cancelled.
                        Collections.sort(messages, (message, t1) -> {
                            return t1.getSentTime().compareTo(message.getSentTime());
                        });

                        for (int i = 0; i < messages.size(); i++) {
                            Message msg = messages.get(i);
                            Timber.d("updateMessagingNotification msg.getMessageId():" + msg.getMessageId());
                            int messageIdGroupSummary = getMessagingNotificationId(presentMessagingParty, Optional.<String>absent(), Optional.of(true), Optional.of(msg.getMessageId()));
                            cancelNotificationIds.add(messageIdGroupSummary);
                            cancelNotificationIds.add(getMessagingNotificationId(presentMessagingParty, Optional.<String>absent(), Optional.of(false), Optional.of(msg.getMessageId())));

                            //if we found the id, break
                            if (msg.getMessageId().equals(optMessageId.get())) {
                                break;
                            }
                        }
                    }


                }

                Timber.d("updateMessagingNotification - cancelNotificationIds.size():" + cancelNotificationIds.size());
                if (cancelNotificationIds.size() > 0) {
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                    for (Integer canelationId : cancelNotificationIds) {
                        notificationManagerCompat.cancel(canelationId);
                        Timber.d("updateMessagingNotification - canceled():" + canelationId);
                    }
                }
            }
        }

        /**
         * Checks that the message id, both party ids and both party types are present and parse.
         * Otherwise it returns an error stream, which subscribeToNotificationObservable logs.
         */
        public Observable<Pair<Integer, Notification>> getMessagingNotifications(final Context context, final String userId, Bundle bundle) {

            String mId = bundle.getString(BUNDLE_KEY_MESSAGE_ID);
            String sId = bundle.getString(BUNDLE_KEY_MESSAGE_SENDER_ID);
            String rId = bundle.getString(BUNDLE_KEY_MESSAGE_RECIPIENT_ID);
            String sType = bundle.getString(BUNDLE_KEY_MESSAGE_SENDER_TYPE);
            String rType = bundle.getString(BUNDLE_KEY_MESSAGE_RECIPIENT_TYPE);

            MessagingParty.PartyType senderType = NotificationHandler.partyTypeParser(sType);
            MessagingParty.PartyType recipientType = NotificationHandler.partyTypeParser(rType);


            Timber.d("mId:" + mId + " sId:" + sId + " rId:" + rId + " sType:" + sType + " rType:" + rType + " senderType:" + senderType + " recipientType:" + recipientType);

            return !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(sId) && !TextUtils.isEmpty(rId) && senderType != null && recipientType != null ?
                    NotificationManager.generateMessageNotificationObservable(context, userId, mId, sId, rId, senderType, recipientType) : Observable.error(new Throwable("Messaging notification does not have required fields"));
        }

        /**
         * Same field checks as getMessagingNotifications, with the room id taking the place of the
         * message id.
         */
        public Observable<Pair<Integer, Notification>> getVideoNotifications(final Context context, final String userId, Bundle bundle) {

            String roomId = bundle.getString(BUNDLE_KEY_ROOM_ID);
            String sId = bundle.getString(BUNDLE_KEY_MESSAGE_SENDER_ID);
            String rId = bundle.getString(BUNDLE_KEY_MESSAGE_RECIPIENT_ID);
            String sType = bundle.getString(BUNDLE_KEY_MESSAGE_SENDER_TYPE);
            String rType = bundle.getString(BUNDLE_KEY_MESSAGE_RECIPIENT_TYPE);

            MessagingParty.PartyType senderType = NotificationHandler.partyTypeParser(sType);
            MessagingParty.PartyType recipientType = NotificationHandler.partyTypeParser(rType);

            Timber.d("roomId:" + roomId + " sId:" + sId + " rId:" + rId + " sType:" + sType + " rType:" + rType + " senderType:" + senderType + " recipientType:" + recipientType);

            return !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(sId) && !TextUtils.isEmpty(rId) && senderType != null && recipientType != null ?
                    NotificationManager.generateVideoNotificationObservable(context, userId, roomId, sId, rId, senderType, recipientType) : Observable.error(new Throwable("Messaging notification does not have required fields"));
        }

        /**
         * Needs a non-empty message. Posting under NOTIFICATION_ID_RAW means each raw push
         * replaces the previous one.
         */
        public Observable<Pair<Integer, Notification>> getRawNotifications(final Context context, final String message) {
            return !TextUtils.isEmpty(message) ? Observable.just(new Pair<>(NOTIFICATION_ID_RAW,
                    NotificationManager.generateRawNotification(context, message))) : Observable.error(new Throwable("Raw notification does not have a message"));
        }

        /**
         * Needs a non-empty message and a non-null user. It then builds notifications from today's
         * schedule: one simple notification when health data is hidden or nothing is open;
         * otherwise one per open named task or survey, plus a summary when there are several.
         */
        public Observable<Pair<Integer, Notification>> getTaskNotifications(final Context context, final String message, final String userId) {
            return !TextUtils.isEmpty(message) ? Core.data().getUser(userId).asObservable().take(1).flatMap(user -> {

                Observable<Pair<Integer, Notification>> observable;

                if (user == null) {
                    observable = Observable.error(new Throwable("User is null"));
                } else {

                    // Built before the schedule is fetched from the push text itself.
                    // onErrorReturn below falls back to it if the schedule path fails.
                    Pair<Integer, Notification> taskNotificationFromPush = new Pair<>(NotificationHandler.NOTIFICATION_ID_TASK_ALERT, NotificationManager.generateSimpleTasksNotification(context, message, user));

                    observable = Core.data().getSchedule(userId).proxyRefresh().take(1).flatMap(new Func1<Schedule, Observable<Pair<Integer, Notification>>>() {
                        @Override
                        public Observable<Pair<Integer, Notification>> call(Schedule schedule) {

                            LocalDate today = LocalDate.now();

                            ArrayList<Task> notificationTasks = new ArrayList<>();
                            ArrayList<Survey> notificationSurveys = new ArrayList<>();
                            if (schedule != null) {
                                ScheduleDay scheduleDay = schedule.getScheduleDay(today);

                                if (scheduleDay != null) {

                                    if (scheduleDay.getTasks() != null && scheduleDay.getTasks().size() > 0) {
                                        for (Task task : scheduleDay.getTasks()) {

                                            //Only named tasks that are still open
                                            if (!TextUtils.isEmpty(task.getName()) && (task.getState() == Task.State.INCOMPLETE || task.getState() == Task.State.IN_PROGRESS)) {
                                                notificationTasks.add(task);
                                            }
                                        }
                                    }

                                    if (scheduleDay.getSurveys() != null && scheduleDay.getSurveys().size() > 0) {
                                        for (Survey survey : scheduleDay.getSurveys().values()) {

                                            //Only named surveys that are still open
                                            if (!TextUtils.isEmpty(survey.getSurveyName()) && (survey.getTaskState() == Task.State.INCOMPLETE || survey.getTaskState() == Task.State.IN_PROGRESS)) {
                                                notificationSurveys.add(survey);
                                            }
                                        }
                                    }

                                    int totalTasksAndSurveys = notificationTasks.size() + notificationSurveys.size();

                                    // When health data is hidden, one count-only notification is
                                    // built, without task names.
                                    if (user.getPatientSettings() == null || !user.getPatientSettings().isShowHealthData()) {
                                        String tasksString = context.getResources().getQuantityString(R.plurals.default_task_notification_message, totalTasksAndSurveys, user.getFullName(), totalTasksAndSurveys);

                                        return Observable.just(new Pair<>(NotificationHandler.NOTIFICATION_ID_TASK_ALERT, NotificationManager.generateSimpleTasksNotification(context, tasksString, user)));
                                    } else {
                                        ArrayList<Observable<Pair<Integer, Notification>>> notifications = new ArrayList<>();

                                        // With zero open items, a count-only notification with
                                        // zero is shown under the summary id.
                                        if (totalTasksAndSurveys <= 0) {
                                            String tasksString = context.getResources().getQuantityString(R.plurals.default_task_notification_message, 0, user.getFullName(), 0);
                                            notifications.add(Observable.just(new Pair<>(NotificationHandler.NOTIFICATION_ID_TASK_ALERT, NotificationManager.generateSimpleTasksNotification(context, tasksString, user))));
                                        }else{
                                            for (final Task task : notificationTasks) {
                                                int taskResId = TaskUiUtils.getTaskIconResForTask(task);
                                                notifications.add(NotificationManager.loadLargeIconBitmap(context, taskResId, NotificationManager.getNotificationColor(context), Color.WHITE).flatMap(new Func1<Optional<Bitmap>, Observable<Pair<Integer, Notification>>>() {
                                                    @Override
                                                    public Observable<Pair<Integer, Notification>> call(Optional<Bitmap> bitmapOptional) {

                                                        // groupSummary here is based on the count of tasks
                                                        // and surveys together, so only a lone item claims
                                                        // the summary id.
                                                        Pair<Integer, Notification> pair = NotificationManager.generateHealthDataTaskNotification(context, user, task, scheduleDay, bitmapOptional.orNull(), null, totalTasksAndSurveys == 1);
                                                        return pair == null ? Observable.<Pair<Integer, Notification>>empty() : Observable.just(pair);
                                                    }
                                                }));
                                            }
                                            for (final Survey survey : notificationSurveys) {
                                                int taskResId = TaskUiUtils.getTaskIconResForSurvey(survey);
                                                notifications.add(NotificationManager.loadLargeIconBitmap(context, taskResId, NotificationManager.getNotificationColor(context), Color.WHITE).flatMap(new Func1<Optional<Bitmap>, Observable<Pair<Integer, Notification>>>() {
                                                    @Override
                                                    public Observable<Pair<Integer, Notification>> call(Optional<Bitmap> bitmapOptional) {
                                                        // Mirrors the task branch above: a lone survey
                                                        // claims the summary id, and a null result becomes
                                                        // an empty stream.
                                                        Pair pair = NotificationManager.generateHealthDataSurveyNotification(context, user, survey, scheduleDay, bitmapOptional.orNull(), null, totalTasksAndSurveys == 1);
                                                        return pair == null ? Observable.<Pair<Integer, Notification>>empty() : Observable.just(pair);
                                                    }
                                                }));
                                            }

                                            // The summary is built only for more than one item.
                                            // The push text becomes its body, and it may throw
                                            // when today's schedule has no tasks or surveys.
                                            if (notifications.size() > 1) {//summary if there is more than one notification
                                                Pair pair = NotificationManager.generateHealthDataTasksSummaryNotification(context, user, schedule, today, context.getString(R.string.applicationName), message);
                                                if (pair != null) {
                                                    notifications.add(Observable.just(pair));
                                                }
                                            }
                                        }

                                        if (notifications.size() > 0) {
                                            // merge posts each notification as its icon finishes
                                            // loading, so the order of display is not fixed.
                                            return Observable.merge(notifications);
                                        }
                                    }
                                }
                            }

                            //If we are here, we have a failure to generate visible notifications, so put up simple summary
                            String tasksString = context.getResources().getQuantityString(R.plurals.default_task_notification_message, 0, user.getFullName(), 0);
                            return Observable.just(new Pair<>(NotificationHandler.NOTIFICATION_ID_TASK_ALERT, NotificationManager.generateSimpleTasksNotification(context, tasksString, user)));
                        }
                    }).onErrorReturn(new Func1<Throwable, Pair<Integer, Notification>>() {
                        @Override
                        public Pair<Integer, Notification> call(Throwable throwable) {
                            Timber.e(throwable, "Exception building tasks notification");
                            return taskNotificationFromPush;
                        }
                    });
                }

                return observable;
            }) : Observable.error(new Throwable("Task alert notification does not have a message"));
        }

        /**
         * Subscribes a notification stream and posts each pair it emits. The returned Subscription
         * lets onReceive cancel a previous message or video stream.
         */
        public Subscription subscribeToNotificationObservable(final Context context, final boolean quiet, final Observable<Pair<Integer, Notification>> observable) {

            //Acquire wakelock while notification being processed
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PatientIONotification");

            // RxJava's timeout applies to each item: the first must arrive within five minutes of
            // subscribing, and each later one within five minutes of the one before. On expiry the
            // stream errors and is logged.
            return observable.timeout(5, TimeUnit.MINUTES)//Give up if the notifications aren't generated within five minutes
                    .doOnSubscribe(() -> {
                        if (lock != null) {
                            lock.acquire();
                            Timber.d("Wake lock aquired!");
                        }
                    })
                    .doOnUnsubscribe(() -> {
                        if (lock != null) {
                            if (lock.isHeld()) {
                                lock.release();
                                Timber.d("Wake lock released!");
                            }
                        }
                    }).subscribe(notificationPair -> {

                        // The quiet flag suppresses only the display. The notifications are still
                        // built, so side effects such as the unread message ids stored in settings
                        // still happen.
                        if (quiet) {
                            Timber.d("Notification generated, but suppressed due to quiet flag");
                        } else if (notificationPair != null && notificationPair.getValue0() != null && notificationPair.getValue1() != null) {
                            Timber.d("Showing notification:" + notificationPair.getValue0());
                            showNotification(context, notificationPair.getValue0(), notificationPair.getValue1());
                        } else {
                            Timber.e("Notification Pair does not contain required elements");
                        }

                    },
                    throwable -> {
                        Timber.e(throwable, "Exception in notificationObservable");
                    });
        }
    }

}
