/*
 * Base screen that handles login state, branding, the status bar colour, the soft keyboard,
 * notification bookkeeping and in-app pop-ups for the screens built on it. onCreate starts the
 * logout watch and the unread-inbox watch, and applies the last saved branding or the default one.
 * onResume restarts the logout watch and re-subscribes branding from whichever source was chosen
 * last. For a logged-in user it also marks the launching notification inactive, syncs the user's
 * time zone, and may show one of two hint dialogs. onPause drops the subscriptions made on resume
 * and clears mResumed. That flag gates the branding subscription, the status bar update, the hint
 * dialogs and the delayed keyboard request. The inbox watch chains the user, then the
 * messaging-enabled flag, then the conversation list, to pick the newest unread message and pop it
 * up in a dialog.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.fragment.NewMessageFragment;
import co.dorsania.patientio.fragment.helpfulhints.ShareCareFeatureHintFragment;
import co.dorsania.patientio.fragment.helpfulhints.ShowHealthDataFeatureHintFragment;
import co.dorsania.patientio.notifications.ActiveNotificationDirectory;
import co.dorsania.patientio.provider.MessageManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {

    public static final String ARG_LAUNCH = "ARG_LAUNCH";

    public static final String ARG_PATIENT = "ARG_PATIENT";

    public static final String ARG_PATIENT_ID = "ARG_PATIENT_ID";

    public static final String ARG_SPONSOR = "ARG_SPONSOR";

    public static final String ARG_IS_EDITING = "ARG_IS_EDITING";

    public static final String ARG_LAUNCH_FILTERED_PATIENTS = "ARG_LAUNCH_FILTERED_PATIENTS";
    public static final String ARG_LAUNCH_SELECTED_PATIENT = "ARG_LAUNCH_SELECTED_PATIENT";
    public static final String ARG_NEW_USER = "ARG_NEW_USER";

    public static final String EXTRA_PATIENT = "EXTRA_PATIENT";
    public static final String STATE_TAG_APPOINTMENT = "STATE_TAG_APPOINTMENT";
    public static final String STATE_TAG_PATIENT = "STATE_TAG_PATIENT";
    public static final String STATE_TAG_SPONSOR = "STATE_TAG_SPONSOR";

    /**
     * Dialog tags let findFragmentByTag find a dialog that is already attached, so the same hint
     * or message dialog is not stacked twice.
     */
    private static final String FTAG_NEW_MESSAGE = "FTAG_NEW_MESSAGE";
    private static final String FTAG_HELPFUL_HINT_HEALTH_DATA = "FTAG_HELPFUL_HINT_HEALTH_DATA";
    private static final String FTAG_HELPFUL_HINT_SHARE_CARE = "FTAG_HELPFUL_HINT_SHARE_CARE";

    /**
     * Made in onCreate and replaced each time the unread count is positive; released in onDestroy.
     */
    private Subscription mLoggedInUserSub;
    /**
     * Recreated on each resume and released in onPause, so the logout redirect runs from creation
     * or resume until the next pause.
     */
    private Subscription mLogoutSubscription;

    /**
     * Created once in onCreate and kept until onDestroy; onPause does not release it.
     */
    private Subscription mInboxCountSub;
    private Subscription mUpdateUserTimeZoneSub;

    private Branding mBranding;
    private Subscription mBrandingSubscription;
    /**
     * True only between onResume and onPause; read through getIsResumed by async callbacks that
     * arrive after the screen may have paused.
     */
    private boolean mResumed = false;
    /**
     * At most one of these two ids is non-null after a subscribeTo*Branding call; onResume reads
     * them to re-subscribe to the same source.
     */
    private String mBrandingSponsorId;
    private String mBrandingUserId;

    /**
     * Holds the latest pending show-keyboard request; an older posted runnable sees it has been
     * replaced and does nothing.
     */
    private Runnable mKeyboardRunner;
    private Subscription mShowHealthDataTipSub;
    private Subscription mShareCareTipSub;

    private Subscription mShowNewMessageSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logout watch starts before branding is set, so a logged-out state redirects to the
        // welcome screen even if the screen never resumes.
        doLoginSubscription();
        doMessageSubscription();

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
        }

        // mResumed is still false here, so setBranding only stores and saves the value and leaves
        // the status bar alone until a resume-time branding arrives.
        if (Core.settings().getLastSeenBranding().isPresent()) {
            setBranding(Core.settings().getLastSeenBranding().get(), false);
        } else {
            setBranding(BrandingManager.get("DEFAULT").getBranding(), false);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases everything made in onCreate and onResume except the branding subscription,
        // which onPause has already released.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mLogoutSubscription, mLoggedInUserSub, mUpdateUserTimeZoneSub, mShowHealthDataTipSub, mShareCareTipSub,mShowNewMessageSub,mInboxCountSub));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onLeaveUi in onPause, so the login state sees each screen entering and
        // leaving the foreground.
        Core.loginstate().onOpenUi(this);

        // Sends the user to re-enter the password when the saved flag is present and true; that
        // screen itself is excluded so it does not keep relaunching itself.
        if (!(this instanceof ReenterPasswordActivity) &&
            (Core.settings().getShowReenterPassword().isPresent() &&
             Core.settings().getShowReenterPassword().get())) {
            Intent intent = new Intent(this, ReenterPasswordActivity.class);
            startActivity(intent);
        }

        // onPause released the logout subscription, so it is made again here; doLoginSubscription
        // skips this when one is still active.
        doLoginSubscription();

        // Set before re-subscribing because subscribeToBranding does nothing while mResumed is
        // false. Priority is user branding, then sponsor branding, then the last-or-default
        // branding.
        mResumed = true;
        if (!TextUtils.isEmpty(mBrandingUserId)) {
            subscribeToUserBranding(mBrandingUserId);
        } else if (!TextUtils.isEmpty(mBrandingSponsorId)) {
            subscribeToSponsorBranding(mBrandingSponsorId);
        } else {
            subscribeToDefaultBranding();
        }

        // only perform certain info tasks if a user is logged in on the outer loop.
        if (shouldBeLoggedIn() && Core.settings().getLoggedInUserId().isPresent()) {

            // register that this user is using this device to receive notifications
            Core.notifications().registerWithNotificationHubs(this);

            // Clears a notification the screen was opened from. After marking it inactive, -1 is
            // written back into the intent, so later resumes with the same intent fail the -1
            // check and skip this.
            if(ArgUtils.getNotificationId(getIntent()).isPresent() == true) {
                ActiveNotificationDirectory activeNotificationDirectory = Core.settings().getActiveNotificationDirectory().orNull();
                // -1 is the fallback when no id is stored and also the cleared marker written
                // below.
                int removeNotification = ArgUtils.getNotificationId(getIntent()).or(-1);

                if(activeNotificationDirectory != null && removeNotification != -1) {
                    activeNotificationDirectory.setNotificationInactive(removeNotification);
                    ArgUtils.addNotificationId(getIntent(),-1);
                }
            }

            // check if user's timezone matches active timezone
            mUpdateUserTimeZoneSub = Core.data().getUser(Core.settings().getLoggedInUserId().get()).valueStream()
                    .take(1)
                    .timeout(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            originalUser -> {
                                // The user stream above yields only its first value and errors if
                                // none comes within 3 seconds; the error goes to the logger. A
                                // write is sent only when the stored zone id differs from the
                                // device's, e.g. a user saved with "America/Chicago" on a device
                                // set to "Europe/Berlin".
                                if (!originalUser.getTimeZoneId().equals(DateTimeZone.getDefault().getID())) {
                                    Core.apiwriter().generateChangeUserTimeZoneObservable(originalUser, DateTimeZone.getDefault().getID())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnNext(response -> Timber.d("User timezone updated"))
                                            .doOnError(throwable -> Timber.e(throwable, "Failure in updating user timezone: "))
                                            .subscribe();
                                }
                            },
                            throwable -> Timber.e(throwable, "Failure in fetching user")
                    );

            // At most one hint path runs per resume. The health data hint needs three things: it
            // has not been shown, the intent exists, and the screen was opened from a
            // notification. The flag is then reset in the intent, so the hint path runs once per
            // notification launch.
            if(!Core.settings().getHintEnablePersonalNotificationsShown().or(false) && getIntent() != null && ArgUtils.getFromNotificationBoolean(getIntent()).or(false)) {
                setIntent(ArgUtils.addFromNotificationBoolean(getIntent(), false));

                mShowHealthDataTipSub = Core.data().getUser(Core.settings().getLoggedInUserId().get()).valueStream()
                        .take(1)
                        .timeout(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                user -> {
                                    // The user value arrives asynchronously, so the screen is
                                    // checked to be resumed before any dialog is shown. The hint
                                    // is marked shown before isShowHealthData is tested, so a user
                                    // who already has health data on is never asked later.
                                    if(getIsResumed() && user != null && user.hasPatientLikeRole() && user.getPatientSettings() != null) {
                                        Core.settings().setHintEnablePersonalNotificationsShown(true);

                                        if (!user.getPatientSettings().isShowHealthData()) {
                                            final FragmentManager fm = getSupportFragmentManager();
                                            if (fm != null) {
                                                // An existing dialog under the tag is reused, and
                                                // isAdded stops a second show of one already
                                                // attached.
                                                ShowHealthDataFeatureHintFragment fragment = (ShowHealthDataFeatureHintFragment) fm.findFragmentByTag(FTAG_HELPFUL_HINT_HEALTH_DATA);
                                                if (fragment == null) {
                                                    fragment = ShowHealthDataFeatureHintFragment.createInstance(user.getUserId());
                                                }

                                                if (fragment != null && !fragment.isAdded()) {
                                                    fragment.show(fm, FTAG_HELPFUL_HINT_HEALTH_DATA);
                                                }
                                            }

                                        }
                                    }
                                },
                                throwable -> Timber.e(throwable, "Unable to display the health data notifications helpful hint")
                        );
            } else if (Core.settings().getLaunchCount().or(0) >= 5 && !Core.settings().getHintSharedCareShown().or(false)) {
                // Runs only if the health-data branch was not taken, e.g. launch count 5 with the
                // share-care hint unseen; at a count of 4 nothing is shown.
                mShareCareTipSub = Core.data().getUser(Core.settings().getLoggedInUserId().get()).valueStream()
                        .take(1)
                        .timeout(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                user -> {
                                    // Unlike the health data hint, any patient-like user
                                    // qualifies; no patient settings are needed.
                                    if(getIsResumed() && user != null && user.hasPatientLikeRole()) {
                                        Core.settings().setHintSharedCareShown(true);

                                        final FragmentManager fm = getSupportFragmentManager();
                                        if (fm != null) {
                                            ShareCareFeatureHintFragment fragment = (ShareCareFeatureHintFragment) fm.findFragmentByTag(FTAG_HELPFUL_HINT_SHARE_CARE);
                                            if (fragment == null) {
                                                fragment = ShareCareFeatureHintFragment.createInstance(user.getUserId());
                                            }

                                            if (fragment != null && !fragment.isAdded()) {
                                                fragment.show(fm, FTAG_HELPFUL_HINT_SHARE_CARE);
                                            }
                                        }
                                    }
                                },
                                throwable -> Timber.e(throwable, "Unable to display the share care helpful hint")
                        );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the subscriptions made on resume, including the logout watch and branding. The
        // timezone and hint subscriptions are released again in onDestroy.
        Core.loginstate().onLeaveUi(this);
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mLogoutSubscription, mBrandingSubscription, mUpdateUserTimeZoneSub, mShowHealthDataTipSub, mShareCareTipSub));
        mResumed = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home/up button behaves exactly like the back button.
            case android.R.id.home:
                result = true;
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Package-private so callbacks and the keyboard runnable can test whether the screen is still
     * in the foreground.
     */
    boolean getIsResumed() {
        return mResumed;
    }

    /**
     * Records the sponsor as the branding source and clears the user id, so the next onResume
     * re-subscribes to this sponsor.
     */
    private void subscribeToSponsorBranding(@NonNull String sponsorId) {
        mBrandingUserId = null;
        mBrandingSponsorId = sponsorId;
        // flatMap over Observable.just maps each sponsor value to its branding one-to-one.
        subscribeToBranding(Core.data().getSponsor(sponsorId).valueStream()
                .flatMap(sponsor -> Observable.just(sponsor.getSponsorBranding())));
    }

    /**
     * Package-private so screens in this package can switch to a user's branding; the id is kept
     * for re-subscribing on resume.
     */
    void subscribeToUserBranding(@NonNull String userId) {
        mBrandingSponsorId = null;
        mBrandingUserId = userId;
        subscribeToBranding(Core.data().getUserBranding(userId).valueStream());
    }

    private void subscribeToDefaultBranding() {
        mBrandingSponsorId = null;
        mBrandingUserId = null;
        // Emits one value and completes, so this source never updates again after that.
        subscribeToBranding(Observable.just(BrandingManager.getLastOrDefaultBranding()));
    }

    /**
     * While paused, only the ids stored by the caller take effect, and onResume subscribes from
     * them. While resumed, the previous branding subscription is dropped first so only one source
     * drives setBranding.
     */
    private void subscribeToBranding(Observable<Branding> brandingObservable) {
        if (mResumed) {
            SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mBrandingSubscription));
            mBrandingSubscription = brandingObservable
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            branding -> setBranding(branding, false),
                            throwable -> Timber.e(throwable, "Failure in mBrandingSubscription")
                    );
        }
    }

    /**
     * Every call in this class passes false. With true, the stored source ids are also cleared, so
     * the next resume falls back to the last-or-default branding.
     */
    private void setBranding(Branding branding, boolean unsubscribeToOldBranding) {
        if (unsubscribeToOldBranding) {
            mBrandingSponsorId = null;
            mBrandingUserId = null;
            SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mBrandingSubscription));
        }

        mBranding = branding;

        // Saved so the next onCreate, in this or another screen, starts from this branding before
        // any subscription emits.
        Core.settings().setLastSeenBranding(mBranding);

        if (mResumed) {
            // The base colour passed here is white whatever the branding, so the status bar
            // becomes the darkened white computed below.
            setStatusBarBaseColor(Color.WHITE);
        }
    }

    Branding getBranding() {
        return mBranding;
    }

    /**
     * Window.setStatusBarColor exists from API 21, so older devices keep the system colour.
     * Brightness is cut to 80%: white has HSV (0, 0, 1), V becomes 0.8, giving 204 per channel,
     * i.e. 0xFFCCCCCC.
     */
    private void setStatusBarBaseColor(int baseColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            float [] hsv = new float [3];
            int darkerColor = baseColor;
            Color.colorToHSV(darkerColor, hsv);
            hsv[2] *= 0.8f;
            darkerColor = Color.HSVToColor(hsv);

            final Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(darkerColor);
            }
        }
    }

    /**
     * The first animation resource is used when the branding stays the same, and the pop variant
     * when it changes.
     */
    int getAnimIn(boolean isSameBranding) {
        return isSameBranding ? R.anim.enter_x : R.anim.pop_enter_x;
    }

    int getAnimOut(boolean isSameBranding) {
        return isSameBranding ? R.anim.exit_x : R.anim.pop_exit_x;
    }

    /**
     * Uses the given view or, failing that, the focused view; with neither, or no input manager,
     * nothing happens.
     */
    void setSoftKeyboardShowing(boolean showKeyboard, View selectedViewForKeyboard) {
        final InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        final View fView = selectedViewForKeyboard != null ? selectedViewForKeyboard : getCurrentFocus();
        if (imm != null && fView != null) {
            if (showKeyboard) {
                // Showing is delayed 250 ms. It runs only if this is still the latest request, the
                // screen is resumed and the view is on screen. Hiding nulls the field, which
                // cancels any show that is still pending.
                mKeyboardRunner = new Runnable() {
                    @Override
                    public void run() {
                        if (mKeyboardRunner == this && getIsResumed() && fView.isShown()) {
                            imm.showSoftInput(fView, 0);
                        }
                    }
                };
                fView.postDelayed(mKeyboardRunner, 250);
            } else {
                mKeyboardRunner = null;
                imm.hideSoftInputFromWindow(fView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns true here. An override returning false skips the logout watch and all notification,
     * timezone and hint work in onResume.
     */
    boolean shouldBeLoggedIn() {
        return true;
    }

    private void doLoginSubscription() {
        // Guarded so repeated resumes do not stack subscriptions. Only a change to LOGGED_OUT
        // starts the welcome screen, in a new task that clears the back stack, with the logout
        // marked as expected.
        if (shouldBeLoggedIn() && (mLogoutSubscription == null || mLogoutSubscription.isUnsubscribed())) {
            mLogoutSubscription = Core.loginstate().getLoginState().valueStream()
                    .distinctUntilChanged()
                    .subscribe(
                            loginState -> {
                                if (loginState == LoginStateManager.LoginState.LOGGED_OUT) {
                                    final Intent intent = new Intent(this, WelcomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("INTENT_EXTRA_LOGOUT_WAS_UNEXPECTED", false);
                                    startActivity(intent);
                                }
                            },
                            throwable -> Timber.e(throwable, "Failure in mLogoutSubscription")
                    );
        }
    }

    /**
     * The unread-count watch is made once per screen instance. Each positive count tears down and
     * rebuilds the user and message subscriptions, and it needs a logged-in user id to be present
     * at that point. A count of zero changes nothing.
     */
    private void doMessageSubscription() {
        // Subscribe to unread messages in database.
        if (mInboxCountSub == null || mInboxCountSub.isUnsubscribed()) {
            mInboxCountSub = Core.data().getInboxCountTotal()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            inboxUnreadTotal -> {
                                if(inboxUnreadTotal > 0) {
                                    SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mLoggedInUserSub, mShowNewMessageSub));
                                    mLoggedInUserSub = Core.data().getUser(Core.settings().getLoggedInUserId().get()).valueStream()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    user -> {
                                                        if (user != null) {
                                                            final MessagingParty mPresentMessagingParty = MessagingPartyUtils.getMessagingPartyForUser(user);
                                                            SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mShowNewMessageSub));
                                                            // switchMap drops the previous conversation stream
                                                            // whenever the messaging-enabled flag changes.
                                                            // Disabled gives a single empty list, so the loop
                                                            // finds nothing and no dialog appears. Enabled
                                                            // debounces bursts to the last list within 100 ms.
                                                            mShowNewMessageSub = Core.data().getMessagingEnabledForPartyStream(mPresentMessagingParty)
                                                                    .switchMap(isMessagingEnabled -> {
                                                                        Observable<List<MessageManager>> streamOfMessageManagers;

                                                                        if (!isMessagingEnabled) {
                                                                            List<MessageManager> dummyEmptyList = new ArrayList<>();
                                                                            streamOfMessageManagers = Observable.just(dummyEmptyList);
                                                                        } else {
                                                                            streamOfMessageManagers = Core.inbox().conversations(mPresentMessagingParty).getMessageManagerStream()
                                                                                    .debounce(100, TimeUnit.MILLISECONDS);
                                                                        }

                                                                        return streamOfMessageManagers;
                                                                    })
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .subscribe(
                                                                            messageManagers -> {
                                                                                // Scans conversations that have a newest message and
                                                                                // a stored newest-unread id for this pair, and keeps
                                                                                // the one sent latest. Example: A at 10:00 with an
                                                                                // id, B at 10:05 without one, C at 09:00 with one
                                                                                // gives A. With equal times the first is kept, since
                                                                                // isAfter is strict.
                                                                                LocalDateTime newestUnreadMessageTime = null;
                                                                                Message newestUnreadMessage = null;
                                                                                MessagingParty newestUnreadMessageOtherMessagingParty = null;
                                                                                MessageManager messageManager;
                                                                                Optional<String> newestUnreadMessageIdForThisMessagingParty;

                                                                                for (int i = 0; i < messageManagers.size(); ++i) {
                                                                                    messageManager = messageManagers.get(i);
                                                                                    if (messageManager.getNewestMessage().isPresent()) {
                                                                                        final Message message = messageManager.getNewestMessage().get();
                                                                                        newestUnreadMessageIdForThisMessagingParty = Core.settings().getNewestUnreadNotificationMessageId(mPresentMessagingParty, messageManager.getOtherMessagingParty());
                                                                                        if (newestUnreadMessageIdForThisMessagingParty.isPresent() &&
                                                                                                (newestUnreadMessageTime == null ||
                                                                                                        message.getSentTime().isAfter(newestUnreadMessageTime))) {
                                                                                            newestUnreadMessageTime = message.getSentTime();
                                                                                            newestUnreadMessage = message;
                                                                                            newestUnreadMessageOtherMessagingParty = messageManager.getOtherMessagingParty();
                                                                                        }
                                                                                    }
                                                                                }

                                                                                final FragmentManager fm = getSupportFragmentManager();
                                                                                // A candidate is shown only outside the launcher and
                                                                                // re-enter-password screens, and only when its id
                                                                                // differs from both the last shown and the last
                                                                                // unread notification ids. An absent saved id counts
                                                                                // as different.
                                                                                if (!(BaseActivity.this instanceof LauncherActivity) && !(BaseActivity.this instanceof ReenterPasswordActivity) && fm != null &&
                                                                                        newestUnreadMessage != null && newestUnreadMessageOtherMessagingParty != null &&
                                                                                        (!Core.settings().getLastSeenNotificationMessageId().isPresent() || !Core.settings().getLastSeenNotificationMessageId().get().equals(newestUnreadMessage.getMessageId())) &&
                                                                                        (!Core.settings().getLastSeenUnreadNotificationMessageId().isPresent() || !Core.settings().getLastSeenUnreadNotificationMessageId().get().equals(newestUnreadMessage.getMessageId()))) {
                                                                                    // When a dialog with the tag is already in the
                                                                                    // fragment manager it is reused, even if it was
                                                                                    // built for an earlier message; isAdded then stops
                                                                                    // it being shown again.
                                                                                    NewMessageFragment newMessageFragment = (NewMessageFragment) fm.findFragmentByTag(FTAG_NEW_MESSAGE);

                                                                                    if (newMessageFragment == null) {
                                                                                        newMessageFragment = NewMessageFragment.createInstance(newestUnreadMessage,
                                                                                                newestUnreadMessageOtherMessagingParty,
                                                                                                mPresentMessagingParty);
                                                                                    }

                                                                                    if (newMessageFragment != null && !newMessageFragment.isAdded()) {
                                                                                        try {
                                                                                            // In the inbox screen the dialog is not shown, but
                                                                                            // the id is still saved, so the same message does
                                                                                            // not pop up later on another screen. If show
                                                                                            // throws, the error is logged and the id is not
                                                                                            // saved.
                                                                                            if (! (BaseActivity.this instanceof InboxActivity)) {
                                                                                                newMessageFragment.show(fm, FTAG_NEW_MESSAGE);
                                                                                            }
                                                                                            Core.settings().setLastSeenNotificationMessageId(newestUnreadMessage.getMessageId());
                                                                                        } catch (Exception e) {
                                                                                            Timber.d(e.getMessage());
                                                                                        }
                                                                                    }
                                                                                }

                                                                                // Dropping the user subscription after the first
                                                                                // message list stops later user updates from
                                                                                // rebuilding the chain. mShowNewMessageSub is a
                                                                                // separate subscription and keeps running until the
                                                                                // next positive count or onDestroy.
                                                                                SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mLoggedInUserSub));
                                                                            },
                                                                            throwable -> Timber.e(throwable, "Failure in fetching message managers for user")
                                                                    );
                                                        }
                                                    },throwable -> Timber.e(throwable,"User fail")
                                            );
                                }
                            },
                            throwable -> Timber.e(throwable, "getInboxCountForTotal.onError()")
                    );
        }
    }
}
