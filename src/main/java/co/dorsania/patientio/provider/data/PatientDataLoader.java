/*
 * Loads six pieces of one patient's data (user profile, sponsors, care center items, schedule,
 * branding and a messaging flag) and exposes each as a replaying stream, alongside a parallel
 * stream of localized progress text. loadData starts all six pipelines. Each takes only the first
 * value from a Core.data() source, most fall back to the last stored value on error, and each
 * pushes loading, loaded or error text as it goes. dataObservable and getMessages read whichever
 * subjects exist when they are called, so they must be called after loadData to see data. The
 * sponsor pipeline waits on the user subject, because the sponsor IDs come from the loaded user.
 */
package co.dorsania.patientio.provider.data;

import android.content.Context;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.CareCenterContentItem;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import java.util.Arrays;
import java.util.List;

import org.javatuples.Sextet;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func6;
import rx.subjects.ReplaySubject;

/**
 * Holds state for one patient. Calling loadData again replaces every subject, so streams obtained
 * earlier stay bound to the old subjects and see no new results.
 */
public class PatientDataLoader {

    /**
     * The patient whose data every pipeline fetches. It is also compared with the logged-in user
     * ID to decide whether messaging is looked up.
     */
    private String mPatientId;

    /**
     * Result subjects, each fed by one pipeline in loadData. As ReplaySubjects they replay their
     * value and terminal event to late subscribers, so dataObservable still gets results that
     * arrived before it subscribed. They are null until the first loadData.
     */
    private ReplaySubject<User> mUserSubject;
    private ReplaySubject<List<Sponsor>> mSponsorSubject;
    private ReplaySubject<List<CareCenterContentItem>> mCareCenterSubject;
    private ReplaySubject<Schedule> mScheduleSubject;
    private ReplaySubject<Branding> mBrandingSubject;
    private ReplaySubject<Boolean> mMessagingEnabledSubject;

    /**
     * Progress text per pipeline: a loading line on subscribe, then either a loaded line and
     * completion, or an error line and the same error the result subject gets. Branding can
     * instead send a missing line and complete.
     */
    private ReplaySubject<CharSequence> mUserMessageSubject;
    private ReplaySubject<CharSequence> mSponsorMessageSubject;
    private ReplaySubject<CharSequence> mCareCenterMessageSubject;
    private ReplaySubject<CharSequence> mScheduleMessageSubject;
    private ReplaySubject<CharSequence> mBrandingMessageSubject;
    private ReplaySubject<CharSequence> mMessagingEnabledMessageSubject;

    /**
     * Handles to the six running pipelines, kept so p_unsub can cancel them before a reload.
     */
    private Subscription mUserSub;
    private Subscription mSponsorSub;
    private Subscription mCareCenterSub;
    private Subscription mTaskSub;
    private Subscription mBrandingSub;
    private Subscription mMessagingEnabledSub;

    /**
     * Stores the ID only; nothing is fetched until loadData.
     */
    public PatientDataLoader(String patientId) {
        mPatientId = patientId;
    }

    /**
     * Builds fresh subjects and starts all six pipelines. The Context is used only to resolve
     * strings here and is not kept.
     */
    public void loadData(Context context) {

        // Cancels pipelines from a previous call first, so they stop feeding the subjects that are
        // about to be discarded.
        p_unsub();
        // Subjects are created before any pipeline subscribes, because the pipelines' side effects
        // and the sponsor pipeline's read of mUserSubject need them in place.
        mUserSubject = ReplaySubject.create();
        mSponsorSubject = ReplaySubject.create();
        mCareCenterSubject = ReplaySubject.create();
        mScheduleSubject = ReplaySubject.create();
        mBrandingSubject = ReplaySubject.create();
        mMessagingEnabledSubject = ReplaySubject.create();

        mUserMessageSubject = ReplaySubject.create();
        mSponsorMessageSubject = ReplaySubject.create();
        mCareCenterMessageSubject = ReplaySubject.create();
        mScheduleMessageSubject = ReplaySubject.create();
        mBrandingMessageSubject = ReplaySubject.create();
        mMessagingEnabledMessageSubject = ReplaySubject.create();

        // Each section gets a label, plus loading and loaded texts with the label filled in by
        // getString. The error template is kept raw and later formatted with the label and the
        // service error's localized message.
        String patientDataStr = context.getString(R.string.S_Patient_Data);
        String patientLoadingMessage = context.getString(R.string.S_Loading_User_Profile_DOT);
        String patientLoadedMessageUserNameTemplate = context.getString(R.string.S_Loaded_Template, patientDataStr);
        String patientErrorTemplate = context.getString(R.string.S_Loading_Error_Template);

        String sponsorInformationStr = context.getString(R.string.S_Sponsor_Information);
        String sponsorsLoadingMessage = context.getString(R.string.S_Loading_Template, sponsorInformationStr);
        String sponsorsLoadedMessage = context.getString(R.string.S_Loaded_Template, sponsorInformationStr);
        String sponsorErrorTemplate = context.getString(R.string.S_Loading_Error_Template);

        String careCenterStr = context.getString(R.string.S_Care_Center);
        String carecenterLoadingMessage = context.getString(R.string.S_Loading_Template, careCenterStr);
        String careCenterLoadedMessage = context.getString(R.string.S_Loaded_Template, careCenterStr);
        String careCenterErrorTemplate = context.getString(R.string.S_Loading_Error_Template);

        String taskDataStr = context.getString(R.string.S_Task_Data);
        String tasksLoadingMessage = context.getString(R.string.S_Loading_Template, taskDataStr);
        String tasksLoadedMessage = context.getString(R.string.S_Loaded_Template, taskDataStr);
        String tasksErrorTemplate = context.getString(R.string.S_Loading_Error_Template);

        String brandingInfoStr = context.getString(R.string.S_Branding_Information);
        String brandingLoadingMessage = context.getString(R.string.S_Loading_Template, brandingInfoStr);
        String brandingLoadedMessage = context.getString(R.string.S_Loaded_Template, brandingInfoStr);
        String brandingMissingMessage = context.getString(R.string.S_Missing_Template, brandingInfoStr);
        String brandingErrorTemplate = context.getString(R.string.S_Loading_Error_Template);

        String messagingEnabledDataStr = context.getString(R.string.S_Messaging);
        String messagingEnabledLoadingMessage = context.getString(R.string.S_Loading_Template, messagingEnabledDataStr);
        String messagingEnabledLoadedMessage = context.getString(R.string.S_Loaded_Template, messagingEnabledDataStr);
        String messagingEnabledErrorTemplate = context.getString(R.string.S_Loading_Error_Template);

        // Refetch when the cached value is in an error state
        Observable<User> uo = Core.data().getUser(mPatientId).asObservable();
        if (Core.data().getUser(mPatientId).getCurrentError().isPresent()) {
            uo = Core.data().getUser(mPatientId).proxyFetch();
        }

        // take(1) keeps only the first user value, so the subject gets at most one value and then
        // completes. onErrorResumeNext substitutes the last stored user if one exists. Because
        // doOnNext sits after it, a fallback value still produces the loaded message, and
        // doOnError fires only when no stored value exists.
        mUserSub = uo.take(1)
                .doOnSubscribe(() -> mUserMessageSubject.onNext(patientLoadingMessage))
                .onErrorResumeNext(throwable -> Core.data().getUser(mPatientId).getLastValue().isPresent()
                        ? Observable.just(Core.data().getUser(mPatientId).getLastValue().get())
                        : Observable.error(throwable))
                .doOnNext(user -> {
                    // The loaded template, already labelled by getString, is formatted again with
                    // the user's full name.
                    mUserMessageSubject.onNext(String.format(patientLoadedMessageUserNameTemplate, user.getFullName()));
                    mUserMessageSubject.onCompleted();
                }).doOnError(throwable -> {
                    // The error is reported as text first, then passed to onError, which ends the
                    // message stream. Because mUserSubject is the subscriber, it receives the same
                    // error.
                    mUserMessageSubject.onNext(String.format(patientErrorTemplate, patientDataStr, ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()));
                    mUserMessageSubject.onError(throwable);
                })
                .subscribe(mUserSubject);

        // Starts from the replayed user subject, so it works even if the user pipeline has already
        // finished. If the user load failed, that error flows into the sponsor result and
        // messages. Each sponsor ID becomes its own fetch, and toList emits only after every inner
        // stream completes; the inner take(1) makes each one finish after one sponsor. A user with
        // no sponsor IDs yields an empty list and still the loaded message.
        mSponsorSub = getUserObservable().take(1)
                .flatMap(user -> Observable.from(user.getSponsorIds()))
                .flatMap(sponsorId -> {

                    // Same error-state check as the user load, applied per sponsor.
                    Observable<Sponsor> yo = Core.data().getSponsor(sponsorId).asObservable();
                    if (Core.data().getSponsor(sponsorId).getCurrentError().isPresent()) {
                        yo = Core.data().getSponsor(sponsorId).proxyFetch();
                    }

                    // A failed sponsor falls back to its last stored value. If none exists, the
                    // error propagates through flatMap and fails the whole list, so one
                    // unreachable sponsor fails the section.
                    return yo.onErrorResumeNext(new Func1<Throwable, Observable<? extends Sponsor>>() {
                        @Override
                        public Observable<? extends Sponsor> call(Throwable throwable) {
                            return Core.data().getSponsor(sponsorId).getLastValue().isPresent()
                                    ? Observable.just(Core.data().getSponsor(sponsorId).getLastValue().get()) :
                                    Observable.error(throwable);
                        }
                    }).take(1);
                }).toList().doOnSubscribe(() -> mSponsorMessageSubject.onNext(sponsorsLoadingMessage))
                .doOnNext(sponsors -> {
                    // Emits one loaded message for the whole list, not one per sponsor.
                    mSponsorMessageSubject.onNext(sponsorsLoadedMessage);
                    mSponsorMessageSubject.onCompleted();
                })
                .doOnError(throwable -> {
                    mSponsorMessageSubject.onNext(String.format(sponsorErrorTemplate, sponsorInformationStr,
                            ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()));
                    mSponsorMessageSubject.onError(throwable);
                })
                .subscribe(mSponsorSubject);

        // Care center items follow the same pattern as the user load: error-state check, first
        // value only, stored value on failure.
        Observable<List<CareCenterContentItem>> ccco = Core.data().getCareCenterContentItems(mPatientId).asObservable();
        if (Core.data().getCareCenterContentItems(mPatientId).getCurrentError().isPresent()) {
            ccco = Core.data().getCareCenterContentItems(mPatientId).proxyFetch();
        }
        mCareCenterSub = ccco.take(1)
                .doOnSubscribe(() -> mCareCenterMessageSubject.onNext(carecenterLoadingMessage))
                .onErrorResumeNext(throwable -> Core.data().getCareCenterContentItems(mPatientId).getLastValue().isPresent()
                        ? Observable.just(Core.data().getCareCenterContentItems(mPatientId).getLastValue().get())
                        : Observable.error(throwable))
                .doOnNext(careCenterItems -> {
                    mCareCenterMessageSubject.onNext(careCenterLoadedMessage);
                    mCareCenterMessageSubject.onCompleted();
                })
                .doOnError(throwable -> {
                    mCareCenterMessageSubject.onNext(String.format(careCenterErrorTemplate, careCenterStr,
                            ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()));
                    mCareCenterMessageSubject.onError(throwable);
                })
                .subscribe(mCareCenterSubject);

        // The schedule has no error-state check. It always starts from asObservable and relies
        // only on the stored-value fallback.
        mTaskSub = Core.data().getSchedule(mPatientId).asObservable().take(1)
                .doOnSubscribe(() -> mScheduleMessageSubject.onNext(tasksLoadingMessage))
                .onErrorResumeNext(throwable -> Core.data().getSchedule(mPatientId).getLastValue().isPresent()
                        ? Observable.just(Core.data().getSchedule(mPatientId).getLastValue().get())
                        : Observable.error(throwable))
                .doOnNext(schedule -> {
                    mScheduleMessageSubject.onNext(tasksLoadedMessage);
                    mScheduleMessageSubject.onCompleted();
                })
                .doOnError(throwable -> {
                    mScheduleMessageSubject.onNext(String.format(tasksErrorTemplate, taskDataStr,
                            ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()));
                    mScheduleMessageSubject.onError(throwable);
                })
                .subscribe(mScheduleSubject);

        // Branding has no stored-value fallback, so an error goes straight to doOnError and the
        // subject. If the source completes without a value, switchIfEmpty supplies the default
        // branding. An error passes through switchIfEmpty unchanged and gets no default.
        mBrandingSub = Core.data().getUserBranding(mPatientId).asObservable().take(1)
                .doOnSubscribe(() -> mBrandingMessageSubject.onNext(brandingLoadingMessage))
                .doOnNext(branding -> {
                    mBrandingMessageSubject.onNext(brandingLoadedMessage);
                    mBrandingMessageSubject.onCompleted();
                })
                .doOnError(throwable -> {
                    mBrandingMessageSubject.onNext(String.format(brandingErrorTemplate, brandingInfoStr,
                            ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()));
                    mBrandingMessageSubject.onError(throwable);
                })
                .switchIfEmpty(Observable.defer(() -> {
                    // Inside defer, so the missing message and completion happen only when the
                    // switch actually occurs, not when the pipeline is built.
                    mBrandingMessageSubject.onNext(brandingMissingMessage);
                    mBrandingMessageSubject.onCompleted();
                    return Observable.just(BrandingManager.get("DEFAULT").getBranding());
                })).subscribe(mBrandingSubject);

        Observable<Boolean> messagingEnabledObservable;
        // Messaging is looked up only when this patient is the logged-in user. orNull yields null
        // when no user ID is present, and equals(null) is false, so that case also takes the false
        // branch.
        if (mPatientId.equals(Core.data().getLoggedInUserIdValue().orNull())) {
            MessagingParty messagingParty = MessagingPartyUtils.getMessagingParty(mPatientId, MessagingParty.PartyType.PATIENT);
            messagingEnabledObservable = Core.data().getMessagingEnabledForPartyStream(messagingParty);
        } else {
            messagingEnabledObservable = Observable.just(false);
        }

        // defaultIfEmpty(false) means a stream that completes with nothing still reports disabled
        // and still sends the loaded message. This pipeline has no stored-value fallback.
        mMessagingEnabledSub = messagingEnabledObservable.take(1).defaultIfEmpty(false)
                .doOnSubscribe(() -> mMessagingEnabledMessageSubject.onNext(messagingEnabledLoadingMessage))
                .doOnNext(enabled -> {
                    mMessagingEnabledMessageSubject.onNext(messagingEnabledLoadedMessage);
                    mMessagingEnabledMessageSubject.onCompleted();
                })
                .doOnError(throwable -> {
                    mMessagingEnabledMessageSubject.onNext(String.format(messagingEnabledErrorTemplate, messagingEnabledDataStr,
                            ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()));
                    mMessagingEnabledMessageSubject.onError(throwable);
                })
                .subscribe(mMessagingEnabledSubject);

    }

    /**
     * Combines the selected result subjects into one tuple. Each flag picks either the real
     * subject or a constant: null, or false for messaging. combineLatest emits only after every
     * source has a value, and each subject gets at most one value, so at most one tuple appears,
     * once all waited-for sections load. Any waited-for section that errors makes the result
     * error. Example: with only waitForUser and waitForBranding true, the tuple is (user, null,
     * null, null, branding, false).
     */
    public Observable<Sextet<User, List<Sponsor>, List<CareCenterContentItem>, Schedule, Branding, Boolean>> dataObservable(boolean waitForUser, boolean waitForSponsor, boolean waitForCareCenter, boolean waitForTasks, boolean waitForBranding, boolean waitForMessagingEnabled) {
        // Before loadData the subjects are null, so this returns an empty stream that completes at
        // once.
        return mUserSubject == null ? Observable.empty() : Observable.combineLatest(waitForUser ? mUserSubject : Observable.just(null), waitForSponsor ? mSponsorSubject : Observable.just(null), waitForCareCenter ? mCareCenterSubject : Observable.just(null), waitForTasks ? mScheduleSubject : Observable.just(null), waitForBranding ? mBrandingSubject : Observable.just(null), waitForMessagingEnabled ? mMessagingEnabledSubject : Observable.just(false), new Func6<User, List<Sponsor>, List<CareCenterContentItem>, Schedule, Branding, Boolean, Sextet<User, List<Sponsor>, List<CareCenterContentItem>, Schedule, Branding, Boolean>>() {
            @Override
            public Sextet<User, List<Sponsor>, List<CareCenterContentItem>, Schedule, Branding, Boolean> call(User user, List<Sponsor> sponsors, List<CareCenterContentItem> careCenterContentItems, Schedule schedule, Branding branding, Boolean messagingEnabled) {
                return new Sextet<>(user, sponsors, careCenterContentItems, schedule, branding, messagingEnabled);
            }
        });
    }

    /**
     * Concatenates the selected message streams in the fixed order user, sponsors, care center,
     * schedule, branding, messaging; each startWith prepends, so the last call runs first. A
     * stream's lines arrive only after the previous stream completes, and an error in one ends the
     * whole output, hiding later sections. Example: with only user and branding set, the user's
     * loading and loaded lines come first, then branding's.
     */
    public Observable<CharSequence> getMessages(boolean user, boolean sponsors, boolean careCenter, boolean schedule, boolean branding, boolean messaging) {
        return mUserSubject == null ? Observable.empty() :
                Observable.<CharSequence>empty()
                        .startWith((messaging ? mMessagingEnabledMessageSubject : Observable.empty()))
                        .startWith((branding ? mBrandingMessageSubject : Observable.empty()))
                        .startWith((schedule ? mScheduleMessageSubject : Observable.empty()))
                        .startWith((careCenter ? mCareCenterMessageSubject : Observable.empty()))
                        .startWith((sponsors ? mSponsorMessageSubject : Observable.empty()))
                        .startWith((user ? mUserMessageSubject : Observable.empty()));
    }

    /**
     * Returns an empty stream before loadData; otherwise returns the replaying user subject.
     */
    private Observable<User> getUserObservable() {
        return mUserSubject == null ? Observable.empty() : mUserSubject.asObservable();
    }

    /**
     * Cancels all six pipeline subscriptions held from the last loadData.
     */
    private void p_unsub() {
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mUserSub, mSponsorSub, mCareCenterSub, mTaskSub, mBrandingSub, mMessagingEnabledSub));
    }
}
