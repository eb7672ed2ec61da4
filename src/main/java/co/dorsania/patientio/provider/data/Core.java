/*
 * Holds the app's process-wide data layer. A single instance, created by init, owns the session,
 * settings, login state, notification and inbox managers. It also keeps per-key caches of
 * ObservableRouter objects that load users, schedules, care plans, tasks, sponsors, branding and
 * other records through the Session. Each getter creates a router the first time its key is
 * requested, registers a refresh interval on it and returns that same router afterwards, so
 * screens share one stream per record. A login-state subscription completes and empties most
 * caches on logout or on a switch between settled states, while endpoint or distributor changes
 * log out and rebuild the session.
 */
package co.dorsania.patientio.provider.data;

import android.content.Context;
import android.text.TextUtils;

import co.dorsania.androidrxtools.ObservableLocker;
import co.dorsania.androidrxtools.ObservableRouter;
import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.notifications.NotificationManager;
import co.dorsania.patientio.provider.InboxManager;
import co.dorsania.patientio.provider.Settings;
import co.dorsania.patientio.sdk.Session;
import co.dorsania.patientio.sdk.branding.BrandingBuilder;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.CareCenterContentItem;
import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.Photo;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.SharedCarePatient;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskOutcomesOverTime;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.TaskUiUtils;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

import timber.log.Timber;

/**
 * Call init before any static accessor. The init* instance methods then fill in the collaborators:
 * initSettings must run before initSession, and the notification and inbox managers must be set
 * before a logged-out state reaches the login subscription, because that handler dereferences
 * both.
 */
public class Core {
    /**
     * Null until init runs. Each call to init replaces it, leaving behind the caches and
     * subscriptions of any earlier instance.
     */
    private static Core sInstance;

    /**
     * The constructor keeps only the application context, so passing an activity here does not
     * keep that activity alive.
     */
    public static void init(Context context) {
        sInstance = new Core(context);
    }

    /**
     * Returns null before init. Every static accessor below goes through this method, so calling
     * any of them first fails with a NullPointerException.
     */
    public static Core data() {
        return Core.sInstance;
    }

    public static Session session() {
        return Core.data().getSession();
    }

    public static ObservableLocker locker() {
        return Core.data().getLocker();
    }

    public static LoginStateManager loginstate() {
        return Core.data().getLoginStateManager();
    }

    public static Settings settings() { return Core.data().getSettings(); }

    public static NotificationManager notifications(){ return Core.data().getNotificationManager(); }

    public static ApiWriter apiwriter(){ return Core.data().getApiWriter(); }

    public static InboxManager inbox() { return Core.data().getInboxManager(); }

    public static Context context() { return Core.data().getContext(); }

    /**
     * initSession replaces the session and ApiWriter together. Code that already holds the old
     * Session keeps using it after an endpoint change, while new calls through session() get the
     * new one.
     */
    private Session mSession;
    private ApiWriter mApiWriter;
    private ObservableLocker mLocker;
    private Settings mSettings;
    private LoginStateManager mLoginStateManager;
    private NotificationManager mNotificationManager;
    private InboxManager mInboxManager;
    /**
     * The login state handled on the previous emission. It is null until the first emission and
     * decides whether a change counts as a switch that empties the caches.
     */
    private LoginStateManager.LoginState mLastLoginState;
    private Context mApplicationContext;


    // Refresh Variables
    private final TimeUnit mRefreshTimeUnit = TimeUnit.MINUTES;
    /**
     * All intervals are counted in mRefreshTimeUnit minutes, so user records, for example, are
     * refreshed on a 15 minute interval.
     */
    private final long mRefreshIntervalUser = 15;
    private final long mRefreshIntervalSchedule = 5;
    private final long mRefreshIntervalTasks = 15;
    private final long mRefreshIntervalCarePlans = 5;
    private final long mRefreshIntervalCareCenter = 60;
    private final long mRefreshIntervalSponsor = 60;
    private final long mRefreshIntervalInbox = 15;
    private final long mRefreshIntervalTimeCard = 15;
    /**
     * 7 * 24 * 60 = 10080 minutes, which is one week.
     */
    private final long mRefreshIntervalAppVersion = 7 * 24 * 60;

    // Signup Data
    private HashMap<String, Photo> mSignupPatientPhotos = new HashMap<>();

    // Data Storage
    private HashMap<String, ObservableRouter<User>> mUsers = new HashMap<>();
    /**
     * Each map caches one router per key, created on first request and returned unchanged
     * afterwards. Most of these maps are completed and cleared by logoutKeeperHashMap when the
     * login subscription decides to reset.
     */
    private HashMap<String, ObservableRouter<Schedule>> mUserSchedules = new HashMap<>();
    private HashMap<String, ObservableRouter<CarePlan>> mSponsorCarePlans = new HashMap<>();
    private HashMap<String, ObservableRouter<List<CarePlan>>> mPatientCarePlans = new HashMap<>();
    private HashMap<String, ObservableRouter<TaskOutcomesOverTime>> mTaskOutcomes = new HashMap<>();
    /**
     * Holds {start, end} per task-outcome key. The fetch lambda reads index 0 and index 1 from
     * here each time it runs.
     */
    private HashMap<String, LocalDate[]> mTaskOutcomeDates = new HashMap<>();
    private HashMap<String, ObservableRouter<List<Task>>> mUserCompletedTasks = new HashMap<>();
    private HashMap<String, ObservableRouter<List<Task>>> mSponsorTasks = new HashMap<>();
    private HashMap<String, ObservableRouter<List<Task>>> mPatientSchedulableTasks = new HashMap<>();
    private HashMap<String, ObservableRouter<List<CareCenterContentItem>>> mUserCareCenterContentItems = new HashMap<>();
    private HashMap<String, ObservableRouter<Sponsor>> mSponsors = new HashMap<>();
    private HashMap<String, ObservableRouter<Branding>> mUserBranding = new HashMap<>();
    private HashMap<String, ObservableRouter<List<PendingSharedCareInvitation>>> mInboxSharedCare = new HashMap<>();
    private HashMap<String, ObservableRouter<TimeCard>> mCurrentPatientTimeCards = new HashMap<>();
    private HashMap<String, ObservableRouter<HashMap<String, String>>> mAppVersions = new HashMap<>();
    /**
     * Router for the selected patient id. It is set to null on logout so the next
     * getSelectedPatientId call rebuilds it from settings.
     */
    private ObservableRouter<String> mSelectedPatientIdRouter;


    /**
     * Both observers react the same way: they log out if login data is stored, then rebuild the
     * session for the new server settings. initSession reads mSettings, so initSettings must have
     * run before either observer fires.
     */
    private Core(Context context) {
        this.mApplicationContext = context.getApplicationContext();

        ServerUtils.registerEndpointChangeObserver((source, value) -> {
            // The login manager is null until initLoginManager runs, so a change arriving before
            // then only rebuilds the session.
            if (getLoginStateManager() != null && LoginStateManager.hasLoginData()) {
                getLoginStateManager().logout();
            }
            if (mApplicationContext != null) {
                initSession(mApplicationContext);
            }
        });

        ServerUtils.registerDistributorChangeObserver((source, value) -> {
            if (getLoginStateManager() != null && LoginStateManager.hasLoginData()) {
                getLoginStateManager().logout();
            }
            if (mApplicationContext != null) {
                initSession(mApplicationContext);
            }
        });
    }

    public void initSettings(Context context) {
        mSettings = new Settings(context);
    }

    public void initLocker(Context context) {
        mLocker = new ObservableLocker();
    }

    /**
     * The distributor id is read with Optional.get, which throws when it is absent, so settings
     * must hold a distributor id first. A new ApiWriter is created alongside every new session.
     */
    public void initSession(Context context) {
        mSession = new Session(
                context.getApplicationContext(),
                ServerUtils.getEndpointUrl(context),
                ServerUtils.getContentSystemEndpointUrl(context),
                mSettings.getDistributorId().get(),
                context.getCacheDir());
        mApiWriter = new ApiWriter();
    }

    /**
     * The subscription is not stored anywhere, so it stays active for as long as the login-state
     * stream emits.
     */
    public void initLoginManager(Context context) {
        mLoginStateManager = new LoginStateManager(context);
        // distinctUntilChanged drops repeated states. The state being handled therefore always
        // differs from mLastLoginState unless mLastLoginState is still null.
        mLoginStateManager.getLoginState()
                .valueStream()
                .distinctUntilChanged()
                .subscribe(loginState -> {
                    // On logout, the settings, notifications and inbox are reset first. The
                    // selected-patient router is then completed so its subscribers finish, and
                    // dropped so a fresh one reads settings after onLogout. If no router existed
                    // yet, the getter call builds one just to complete it.
                    if (loginState == LoginStateManager.LoginState.LOGGED_OUT) {
                        mSettings.onLogout();
                        mNotificationManager.onLogout(mApplicationContext);
                        mInboxManager.onLogout();
                        getSelectedPatientId()
                                .complete();
                        mSelectedPatientIdRouter = null;
                    }

                    // Caches are emptied on any logout, or on a change between two states when the
                    // previous one was not PENDING. Traced: null to LOGGED_IN keeps the caches,
                    // PENDING to LOGGED_IN keeps them, and LOGGED_IN to LOGGED_OUT clears them
                    // through the first test.
                    if (loginState == LoginStateManager.LoginState.LOGGED_OUT ||
                            (mLastLoginState != null &&
                                    mLastLoginState != loginState &&
                                    mLastLoginState != LoginStateManager.LoginState.PENDING)) {

                        logoutKeeperHashMap(mUsers);
                        logoutKeeperHashMap(mUserSchedules);
                        logoutKeeperHashMap(mSponsorCarePlans);
                        logoutKeeperHashMap(mPatientCarePlans);
                        logoutKeeperHashMap(mUserCompletedTasks);
                        logoutKeeperHashMap(mSponsorTasks);
                        logoutKeeperHashMap(mPatientSchedulableTasks);
                        logoutKeeperHashMap(mTaskOutcomes);
                        logoutKeeperHashMap(mSponsors);
                        logoutKeeperHashMap(mInboxSharedCare);
                        logoutKeeperHashMap(mUserBranding);
                        logoutKeeperHashMap(mAppVersions);
                    }

                    // When a switch into LOGGED_IN also clears the caches, the clearing above has
                    // already happened by the time BrandingManager.onLogin runs.
                    if (loginState == LoginStateManager.LoginState.LOGGED_IN) {
                        BrandingManager.onLogin();
                    }

                    // Updated last so that the tests above always compare against the previous
                    // state rather than the current one.
                    mLastLoginState = loginState;
                }, throwable -> {
                    // An error ends the RxJava subscription, so no later login state is handled
                    // after this is logged.
                    Timber.e(throwable, "Failure in initLoginManager");
                });
    }

    public void initNotificationManager(Context context) {
        mNotificationManager = new NotificationManager(context);
    }

    public void initInboxManager(Context context) {
        mInboxManager = new InboxManager(context);
    }

    /**
     * The routers are copied out before the map is cleared, so the map is already empty when any
     * router completes. A subscriber that reacts to completion by calling a getter again gets a
     * newly created router, and those additions do not disturb this loop.
     */
    private void logoutKeeperHashMap(HashMap<String, ? extends ObservableRouter<?>> keeperHashMap) {
        List<ObservableRouter<?>> keepers;
        if (keeperHashMap == null) {
            keepers = new ArrayList<>();
        } else {
            keepers = new ArrayList<>(keeperHashMap.values());
        }
        keeperHashMap.clear();
        for (ObservableRouter<?> keeper : keepers) {
            keeper.complete();
        }
    }

    public Session getSession() {
        return mSession;
    }

    private ObservableLocker getLocker() {
        return mLocker;
    }

    private Settings getSettings() {
        return mSettings;
    }

    private LoginStateManager getLoginStateManager() {
        return mLoginStateManager;
    }

    private NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public Optional<String> getLoggedInUserIdValue() {
        return mSettings.getLoggedInUserId();
    }

    private ApiWriter getApiWriter() {
        return mApiWriter;
    }

    private InboxManager getInboxManager() {
        return mInboxManager;
    }

    private Context getContext() {
        return mApplicationContext;
    }

    /**
     * Records a signup photo URL so that later patient fetches can fill it in, and updates an
     * already cached user at once. An empty id or URL does nothing. Any exception is logged and
     * swallowed.
     */
    public void setPatientSignupPhoto(String userId, String photoUrl) {
        try {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(photoUrl)) {
                Photo photo = new Photo();
                photo.setURL(photoUrl);
                mSignupPatientPhotos.put(userId, photo);

                // getUser creates and starts the router if it is absent, so this lookup can itself
                // start a fetch.
                Optional<User> lastUser = Core.data().getUser(userId).getLastValue();

                if (lastUser.isPresent()) {
                    // A new User built from the cached one is injected, rather than changing the
                    // cached object in place.
                    User userCopy = new User(lastUser.get());
                    userCopy.setPhoto(photo);
                    Core.data().getUser(userId).injectData(userCopy);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "Exception in setPatientSignupPhoto");
        }
    }

    /**
     * An empty id gets a new, uncached router over an empty stream, so nothing is fetched and
     * nothing is stored in the map.
     */
    public ObservableRouter<User> getUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return new ObservableRouter<>(rx.Observable::empty);
        }

        if (!mUsers.containsKey(userId)) {
            // The fetch waits for a session token and chooses from it how to load the user.
            // take(1) ends each fetch after the first user arrives, so later token emissions do
            // not reload within the same fetch.
            mUsers.put(userId, new ObservableRouter<>(() -> Core.session().getSessionTokenStream()
                    .flatMap(new Func1<SessionToken, rx.Observable<User>>() {
                        @Override
                        public rx.Observable<User> call(SessionToken token) {
                            rx.Observable<User> observable;

                            // Only the token's own user, and only when it has neither the PATIENT
                            // nor the RELATION role, is loaded as a sponsor user. Every other id
                            // goes through the patient fetch.
                            if (token.getUserId().equals(userId) &&
                                    !token.getRoles().contains(SessionToken.Role.PATIENT) &&
                                    !token.getRoles().contains(SessionToken.Role.RELATION)) {
                                // User is logged in, and is not a patient or relation. Fetch logged in user.
                                String sponsorId = settings().getLoggedInPrimarySponsor().orNull();
                                // The sponsor id comes from settings, which the first-value
                                // handler below writes from this same user's sponsor list. A first
                                // fetch therefore uses whatever settings held beforehand, and that
                                // may be null.
                                observable = Core.session().fetchSponsorUser(sponsorId, userId);
                            } else {
                                // Otherwise fetch the user as a patient.
                                observable = getSession().fetchPatientWithId(userId)
                                        .map(new Func1<User, User>() {
                                            @Override
                                            public User call(User user) {
                                                // A stored signup photo fills in only while the
                                                // server returns no photo, and is dropped once the
                                                // server has one. Example: signup stores P for u1; a
                                                // fetch without a photo gets P; a later fetch
                                                // carrying Q keeps Q and removes P.
                                                if (user != null && user.getPhoto() == null && !TextUtils.isEmpty(user.getUserId()) && mSignupPatientPhotos.containsKey(user.getUserId())){
                                                    user.setPhoto(mSignupPatientPhotos.get(user.getUserId()));
                                                } else if (user != null && user.getPhoto() != null) {
                                                    mSignupPatientPhotos.remove(user.getUserId());
                                                }
                                                return user;
                                            }
                                        });
                            }

                            return observable;
                        }
                    })
                    .take(1)));

            // Runs once, on the first loaded user, to warm related caches. Later refreshes of this
            // user do not repeat it.
            mUsers.get(userId).valueStream()
                    .take(1)
                    .subscribe(user -> {
                        // For patient-like users, the care-center content and schedule routers are
                        // also created, which starts their fetches and the schedule's notification
                        // subscription.
                        if (user.hasPatientLikeRole()) {
                            Core.data().getCareCenterContentItems(userId);
                            Core.data().getSchedule(userId);
                        }

                        // Creating each sponsor router here starts its fetch, so sponsor data is
                        // usually ready when branding or messaging checks ask for it.
                        for (String sponsorId : user.getSponsorIds()) {
                            Core.data().getSponsor(sponsorId);
                        }

                        // Each shared-care patient is loaded as well. Because getUser checks
                        // containsKey first, users who refer to each other do not cause endless
                        // loading.
                        if (user.getIncomingSharedCare() != null && user.getIncomingSharedCare().size() > 0) {
                            for (SharedCarePatient shared : user.getIncomingSharedCare()) {
                                Core.data().getUser(shared.getPatientId());
                            }
                        }

                        // Only for the logged-in user, the first sponsor id becomes the primary
                        // sponsor. That value is read later by sponsor-user fetches, time cards
                        // and messaging checks.
                        if (Core.settings().getLoggedInUserId().isPresent() &&
                                Core.settings().getLoggedInUserId().get().equals(user.getUserId())) {
                            Core.settings().setLoggedInPrimarySponsor(user.getSponsorIds().get(0));
                        }
                    }, throwable -> {
                        Timber.e(throwable, "Failure in mUsers.get(userId).valueStream()");
                    });

            // Registered after the first-value subscription, with the 15 minute user interval.
            mUsers.get(userId).keepFresh(mRefreshIntervalUser, mRefreshTimeUnit);
        }

        return mUsers.get(userId);
    }

    /**
     * Builds the router lazily. Its fetch emits the id stored in settings, or completes empty when
     * none is stored.
     */
    public ObservableRouter<String> getSelectedPatientId() {
        if (mSelectedPatientIdRouter == null) {
            mSelectedPatientIdRouter = new ObservableRouter<>(() -> {
                Optional<String> patientId = settings().getSelectedPatientId();
                if (patientId.isPresent()) {
                    return rx.Observable.just(patientId.get());
                } else {
                    return rx.Observable.empty();
                }
            });

            // Blocks the calling thread until that fetch emits or completes, falling back to null.
            // The value itself is discarded; the call runs the fetch before the router is returned
            // to callers that read getLastValue.
            mSelectedPatientIdRouter.proxyFetch()
                    .toBlocking()
                    .firstOrDefault(null);
        }
        return mSelectedPatientIdRouter;
    }

    /**
     * Writes only when the value really changes. Traced: none to "p1" writes, "p1" to "p2" writes,
     * "p1" to empty or null writes, while "p1" to "p1" and none to empty are skipped. Settings are
     * updated before the router receives the value.
     */
    public void setSelectedPatientId(String patientId) {
        Optional<String> lastSelectedPatientId = getSelectedPatientId().getLastValue();
        if ((!lastSelectedPatientId.isPresent() && !TextUtils.isEmpty(patientId)) ||
                (lastSelectedPatientId.isPresent() &&
                        (TextUtils.isEmpty(patientId) ||
                                !patientId.equals(lastSelectedPatientId.get())))) {
            Core.settings().setSelectedPatientId(patientId);
            getSelectedPatientId().injectData(patientId);
        }
    }

    /**
     * LocalDate.now() is evaluated each time the lambda runs, so every refresh asks for a moving
     * range. If today is day D, the range runs from D minus 14 through D.
     */
    public ObservableRouter<Schedule> getSchedule(String userId) {
        if (!mUserSchedules.containsKey(userId)) {
            mUserSchedules.put(userId, new ObservableRouter<>(() -> Core.session().fetchPatientSchedule(
                    userId,
                    LocalDate.now().minusDays(14),
                    LocalDate.now())));

            mUserSchedules.get(userId). // Keep the schedule fresh
                    keepFresh(mRefreshIntervalSchedule, mRefreshTimeUnit);

            // Each schedule that differs by equals from the previous one refreshes the task-alert
            // notification for this user.
            mUserSchedules.get(userId)
                    .valueStream()
                    .distinctUntilChanged()
                    .subscribe(schedule -> {
                        NotificationManager.NotificationHandler notificationHandler = new NotificationManager.NotificationHandler();
                        notificationHandler.updateTaskAlertNotification(Core.context(), userId, null);
                    }, throwable -> {
                        Timber.e(throwable, "Exception in task alert notification update subscription");
                    });
        }
        return mUserSchedules.get(userId);
    }

    /**
     * Care plans depend on both ids, so the key joins them. Sponsor "s1" and patient "p9" give
     * "s1_p9", and a null id becomes the text "null".
     */
    public ObservableRouter<List<CarePlan>> getPatientCarePlans(String sponsorId, String patientId) {
        if (!mPatientCarePlans.containsKey(generatePatientCarePlansKey(sponsorId, patientId))) {
            mPatientCarePlans.put(generatePatientCarePlansKey(sponsorId, patientId), new ObservableRouter<>(() -> Core.session().fetchPatientCarePlans(sponsorId, patientId)));
            mPatientCarePlans.get(generatePatientCarePlansKey(sponsorId, patientId)).keepFresh(mRefreshIntervalCarePlans, mRefreshTimeUnit);
        }
        return mPatientCarePlans.get(generatePatientCarePlansKey(sponsorId, patientId));
    }

    private String generatePatientCarePlansKey(String sponsorId, String patientId) {
        return sponsorId + "_" + patientId;
    }

    /**
     * Shares the 15 minute task interval with schedulable tasks and task outcomes.
     */
    public ObservableRouter<List<Task>> getCompletedTasks(String userId) {
        if (!mUserCompletedTasks.containsKey(userId)) {
            mUserCompletedTasks.put(userId,
                    new ObservableRouter<>(() -> Core.session().fetchPatientCompletedTasks(userId)));

            mUserCompletedTasks.get(userId). // Keep the completed tasks fresh
                    keepFresh(mRefreshIntervalTasks, mRefreshTimeUnit);
        }
        return mUserCompletedTasks.get(userId);
    }

    /**
     * Cached by patient id alone. The sponsorId passed on the call that creates the router is the
     * one its fetches keep using.
     */
    public ObservableRouter<List<Task>> getPatientSchedulableTasks(String sponsorId, String patientId) {
        if (!mPatientSchedulableTasks.containsKey(patientId)) {
            mPatientSchedulableTasks.put(patientId,
                    new ObservableRouter<>(() -> Core.session().fetchPatientSchedulableTasks(sponsorId, patientId)));

            mPatientSchedulableTasks.get(patientId). // Keep schedulable tasks fresh
                    keepFresh(mRefreshIntervalTasks, mRefreshTimeUnit);
        }
        return mPatientSchedulableTasks.get(patientId);
    }

    /**
     * Example key: task "t1", interval "WEEK" and user "u2" give "t1_WEEK_u2".
     */
    public ObservableRouter<TaskOutcomesOverTime> getTaskOutcomesForTask(String userId, String taskId, LocalDate startDate, LocalDate endDate, String intervalType) {
        // Keyed by task, interval type and user, so a refresh after a result is saved reaches the
        // chart's router. Each fetch covers the dates of the latest call.
        String key = generateTaskOutcomeKey(taskId, intervalType) + "_" + userId;
        // Stored before the router is created, so even the very first fetch finds dates for this
        // key.
        mTaskOutcomeDates.put(key, new LocalDate[]{startDate, endDate});
        if (!mTaskOutcomes.containsKey(key)) {
            mTaskOutcomes.put(key,
                    new ObservableRouter<>(() -> Core.session().fetchTaskOutcomesForTask(userId, taskId, mTaskOutcomeDates.get(key)[0], mTaskOutcomeDates.get(key)[1], intervalType)));

            mTaskOutcomes.get(key).keepFresh(mRefreshIntervalTasks, mRefreshTimeUnit);
        }
        return mTaskOutcomes.get(key);
    }

    private String generateTaskOutcomeKey(String taskId, String intervalType) {
        return taskId + "_" + intervalType;
    }

    /**
     * The fetch reads the primary sponsor and logged-in user from settings each time it runs. If
     * either of them, or patientId, is empty, it fails with the missing-information error.
     */
    public ObservableRouter<TimeCard> getCurrentPatientTimeCard(String patientId) {
        if (!mCurrentPatientTimeCards.containsKey(patientId)) {
            mCurrentPatientTimeCards.put(patientId,
                    new ObservableRouter<>(() -> {
                        String sponsorId = settings().getLoggedInPrimarySponsor().orNull();
                        String patientUserId = settings().getLoggedInUserId().orNull();

                        if (!TextUtils.isEmpty(sponsorId) && !TextUtils.isEmpty(patientUserId) && !TextUtils.isEmpty(patientId)) {
                            // Waits for the sponsor record and fetches the time card only when
                            // that sponsor enables user time cards; otherwise the fetch errors.
                            // take(1) ends the fetch after the first time card.
                            return Core.data()
                                    .getSponsor(sponsorId)
                                    .asObservable()
                                    .flatMap(new Func1<Sponsor, rx.Observable<TimeCard>>() {
                                        @Override
                                        public rx.Observable<TimeCard> call(Sponsor sponsor) {
                                            if (sponsor != null && sponsor.getSponsorSettings() != null && sponsor.getSponsorSettings().getUserTimeCardEnabled()) {
                                                return getSession().fetchCurrentTimeCard(sponsorId, patientUserId, patientId);
                                            } else {
                                                return rx.Observable.error(new Throwable(getContext().getString(R.string.S_Error_Bang)));
                                            }
                                        }
                                    })
                                    .take(1);
                        } else {
                            return rx.Observable.error(new Throwable(getContext().getString(R.string.S_Missing_Information)));
                        }
                    }));

            // Refreshed on the 15 minute time-card interval.
            mCurrentPatientTimeCards.get(patientId).
                    keepFresh(mRefreshIntervalTimeCard, mRefreshTimeUnit);
        }
        return mCurrentPatientTimeCards.get(patientId);
    }

    /**
     * Refreshed weekly. The fetch takes no arguments, so bundleId serves only as the cache key.
     */
    public ObservableRouter<HashMap<String, String>> getAppVersion(String bundleId) {
        if (!mAppVersions.containsKey(bundleId)) {
            mAppVersions.put(bundleId, new ObservableRouter<>(() -> Core.session().fetchAppVersion()));
            mAppVersions.get(bundleId).keepFresh(mRefreshIntervalAppVersion, mRefreshTimeUnit);
        }
        return mAppVersions.get(bundleId);
    }

    /**
     * Care-center content refreshes hourly, the slowest interval apart from app versions.
     */
    public ObservableRouter<List<CareCenterContentItem>> getCareCenterContentItems(String userId) {
        if (!mUserCareCenterContentItems.containsKey(userId)) {
            mUserCareCenterContentItems.put(userId, new ObservableRouter<>(() -> Core.session().fetchCareCenterContentForPatient(userId)));
            mUserCareCenterContentItems.get(userId).keepFresh(mRefreshIntervalCareCenter, mRefreshTimeUnit);
        }

        return mUserCareCenterContentItems.get(userId);
    }

    /**
     * Only this getter is synchronized, so concurrent first calls for the same sponsor id create a
     * single router.
     */
    public synchronized ObservableRouter<Sponsor> getSponsor(String sponsorId) {
        if (!mSponsors.containsKey(sponsorId)) {
            mSponsors.put(sponsorId, new ObservableRouter<>(() -> Core.session().fetchSponsor(sponsorId)));
            mSponsors.get(sponsorId).keepFresh(mRefreshIntervalSponsor, mRefreshTimeUnit);
        }

        return mSponsors.get(sponsorId);
    }

    /**
     * An empty id gets a new, uncached router over an empty stream.
     */
    public ObservableRouter<Branding> getUserBranding(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return new ObservableRouter<>(rx.Observable::empty);
        }

        if (!mUserBranding.containsKey(userId)) {
            // Branding is rebuilt from the user and the user's first sponsor. Users with no
            // sponsor ids are filtered out, so they only ever see the starting value.
            mUserBranding.put(userId, new ObservableRouter<>(() ->
                    Core.data()
                            .getUser(userId)
                            .valueStream()
                            .filter(new Func1<User, Boolean>() {
                                @Override
                                public Boolean call(User user) {
                                    return ((user != null) && (user.getSponsorIds() != null) && (user.getSponsorIds().size() > 0));
                                }
                            })
                            .switchMap(new Func1<User, rx.Observable<Branding>>() {
                                @Override
                                public rx.Observable<Branding> call(User user) {
                                    final rx.Observable<User> userObservable = rx.Observable.just(user);
                                    final rx.Observable<Sponsor> sponsorObservable = Core.data().getSponsor(user.getSponsorIds().get(0)).valueStream();
                                    // Because the user side is a single value, combineLatest emits
                                    // one branding for each sponsor value.
                                    return rx.Observable.combineLatest(userObservable, sponsorObservable, new Func2<User, Sponsor, Branding>() {
                                        @Override
                                        public Branding call(User user, Sponsor sponsor) {
                                            final Branding defaultBranding = BrandingManager.getDefaultBranding();
                                            final Branding sponsorBranding = ((sponsor != null) && (sponsor.getSponsorBranding() != null)) ? sponsor.getSponsorBranding() : null;
                                            Branding organizationBranding = null;
                                            Organization organization = null;
                                            // The organization is the first entry of the user's
                                            // organization list when that entry is non-empty;
                                            // otherwise it is the single organizationId. Either
                                            // one is looked up inside the sponsor.
                                            if ((sponsor != null) && (user.getUserOrganizationIds() != null) && (user.getUserOrganizationIds().size() > 0) && !TextUtils.isEmpty(user.getUserOrganizationIds().get(0))) {
                                                organization = sponsor.getOrganization(user.getUserOrganizationIds().get(0));
                                            } else if ((sponsor != null) && (!TextUtils.isEmpty(user.getOrganizationId()))) {
                                                organization = sponsor.getOrganization(user.getOrganizationId());
                                            }

                                            if ((organization != null) && (organization.getBranding() != null)) {
                                                organizationBranding = organization.getBranding();
                                            }

                                            // Layers are applied as default, then sponsor, then
                                            // organization, and each layer overwrites only the
                                            // colors and logo it defines. Example: default has
                                            // PRIMARY and a logo, sponsor has PRIMARY,
                                            // organization has WARNING; the result takes PRIMARY
                                            // from the sponsor, WARNING from the organization and
                                            // the logo from the default.
                                            BrandingBuilder brandingBuilder = new BrandingBuilder();
                                            if (defaultBranding != null) {
                                                if (defaultBranding.hasColor("PRIMARY")) {
                                                    brandingBuilder.setColor("PRIMARY", defaultBranding.getColor("PRIMARY"));
                                                }
                                                if (defaultBranding.hasColor("SECONDARY")) {
                                                    brandingBuilder.setColor("SECONDARY", defaultBranding.getColor("SECONDARY"));
                                                }
                                                if (defaultBranding.hasColor("WARNING")) {
                                                    brandingBuilder.setColor("WARNING", defaultBranding.getColor("WARNING"));
                                                }
                                                if (defaultBranding.hasBrandLogo()) {
                                                    brandingBuilder.setLogo(defaultBranding.getBrandLogo());
                                                }
                                            }

                                            if (sponsorBranding != null) {
                                                if (sponsorBranding.hasColor("PRIMARY")) {
                                                    brandingBuilder.setColor("PRIMARY", sponsorBranding.getColor("PRIMARY"));
                                                }
                                                if (sponsorBranding.hasColor("SECONDARY")) {
                                                    brandingBuilder.setColor("SECONDARY", sponsorBranding.getColor("SECONDARY"));
                                                }
                                                if (sponsorBranding.hasColor("WARNING")) {
                                                    brandingBuilder.setColor("WARNING", sponsorBranding.getColor("WARNING"));
                                                }
                                                if (sponsorBranding.hasBrandLogo()) {
                                                    brandingBuilder.setLogo(sponsorBranding.getBrandLogo());
                                                }
                                            }

                                            if (organizationBranding != null) {
                                                if (organizationBranding.hasColor("PRIMARY")) {
                                                    brandingBuilder.setColor("PRIMARY", organizationBranding.getColor("PRIMARY"));
                                                }
                                                if (organizationBranding.hasColor("SECONDARY")) {
                                                    brandingBuilder.setColor("SECONDARY", organizationBranding.getColor("SECONDARY"));
                                                }
                                                if (organizationBranding.hasColor("WARNING")) {
                                                    brandingBuilder.setColor("WARNING", organizationBranding.getColor("WARNING"));
                                                }
                                                if (organizationBranding.hasBrandLogo()) {
                                                    brandingBuilder.setLogo(organizationBranding.getBrandLogo());
                                                }
                                            }

                                            return brandingBuilder.build();
                                        }
                                    });
                                }
                            })
                            .startWith(rx.Observable.create(new rx.Observable.OnSubscribe<Branding>() {
                                @Override
                                public void call(Subscriber<? super Branding> subscriber) {
                                    // Emits the last or default branding at once, before the user
                                    // loads, so subscribers get a value immediately. It then
                                    // completes, which lets the user-driven values that startWith
                                    // concatenates after it flow through.
                                    subscriber.onNext(BrandingManager.getLastOrDefaultBranding());
                                    subscriber.onCompleted();
                                }
                            }))));
        }

        return mUserBranding.get(userId);
    }

    public ObservableRouter<List<PendingSharedCareInvitation>> getIncomingSharedCareInvitations(String userId) {
        if (!mInboxSharedCare.containsKey(userId)) {
            // Pending invitations are refreshed on the 15 minute inbox interval.
            mInboxSharedCare.put(userId, new ObservableRouter<>(() -> Core.session().fetchSharedCareIncomingInvitations(userId)));
            mInboxSharedCare.get(userId).keepFresh(mRefreshIntervalInbox, mRefreshTimeUnit);
        }

        return mInboxSharedCare.get(userId);
    }

    /**
     * combineLatest waits until both counts have emitted once, then emits their sum whenever
     * either one changes.
     */
    public rx.Observable<Integer> getInboxCountTotal() {
        return rx.Observable.combineLatest(
                Core.data().getInboxCountForPrivate(),
                Core.data().getInboxCountForUserOrgs(),
                (first, second) -> first + second);
    }

    /**
     * The logged-in id is read at call time, so a stream obtained before login stays at 0.
     * Non-patient users count unread sponsor messages for their first sponsor; patient-like users
     * and users without sponsors count 0.
     */
    public rx.Observable<Integer> getInboxCountForUserOrgs() {
        String loggedInUserId = Core.settings().getLoggedInUserId().orNull();
        if (loggedInUserId != null) {
            return Core.data()
                    .getUser(loggedInUserId)
                    .asObservable()
                    .flatMap(user -> {
                        if (!user.hasPatientLikeRole() && user.getSponsorIds() != null && user.getSponsorIds().size() > 0) {
                            return Core.inbox()
                                    .sponsorCounts(user.getSponsorIds().get(0))
                                    .getUnreadCountObservable()
                                    .distinctUntilChanged();
                        } else {
                            return rx.Observable.just(0);
                        }
                    });
        } else {
            return rx.Observable.just(0);
        }
    }

    public rx.Observable<Integer> getInboxCountForPrivate() {
        rx.Observable<Integer> inboxCountObservable;
        String loggedInUserId = Core.settings().getLoggedInUserId().orNull();

        if (loggedInUserId != null) {
            // Patient-like users count their pending shared-care invitations. Other users add
            // nothing beyond the starting 0.
            rx.Observable<Integer> pendingSharedCareCountObservable = Core.data()
                    .getUser(loggedInUserId)
                    .valueStream()
                    .flatMap(user -> {
                        if (user.hasPatientLikeRole()) {
                            return Core.data()
                                    .getIncomingSharedCareInvitations(user.getUserId())
                                    .valueStream()
                                    .flatMap(new Func1<List<PendingSharedCareInvitation>, rx.Observable<Integer>>() {
                                        @Override
                                        public rx.Observable<Integer> call(List<PendingSharedCareInvitation> pendingSharedCareInvitations) {
                                            return rx.Observable.just(pendingSharedCareInvitations.size());
                                        }
                                    });
                        } else {
                            return rx.Observable.empty();
                        }
                    })
                    .startWith(0);

            // Counts unread conversations only when messaging is enabled for the user's own party.
            // Results are deduplicated and debounced by 250 ms, so a burst of changes yields one
            // value.
            rx.Observable<Integer> pendingMessagingInboxCountObservable = Core.data()
                    .getUser(loggedInUserId)
                    .valueStream()
                    .flatMap(user -> {
                        MessagingParty party = MessagingPartyUtils.getMessagingPartyForUser(user);
                        return Core.data().getMessagingEnabledForPartyStream(party)
                                .flatMap(new Func1<Boolean, rx.Observable<Integer>>() {
                                    @Override
                                    public rx.Observable<Integer> call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            return Core.inbox().conversations(party).getGlobalUnreadConversationCountStream().distinctUntilChanged().debounce(250, TimeUnit.MILLISECONDS);
                                        } else {
                                            return rx.Observable.just(0);
                                        }
                                    }
                                });
                    })
                    .startWith(0);

            // Both parts start with 0, so this emits 0 at once. Example: 2 invitations and 3
            // unread conversations give 5.
            inboxCountObservable = rx.Observable.combineLatest(
                    pendingSharedCareCountObservable,
                    pendingMessagingInboxCountObservable,
                    (first, second) -> first + second);
        } else {
            inboxCountObservable = rx.Observable.just(0);
        }

        return inboxCountObservable;
    }

    /**
     * Counts appointments that are later than now and dated before today plus eight days, which
     * covers seven days ahead. If today is day 10, day 17 counts, day 18 does not, and an
     * appointment earlier today that has already passed does not.
     */
    public rx.Observable<Integer> getAppointmentBadgeCountForPatient(String patientId) {
        if (!TextUtils.isEmpty(patientId)) {
            return Core.data()
                    .getUser(patientId)
                    .valueStream()
                    .flatMap(user -> {
                        int futureApptCount = 0;
                        if (user.getAppointments() != null && user.getAppointments().size() > 0) {
                            for (Appointment appointment : user.getAppointments()) {
                                if (appointment.getDateTime().isAfter(LocalDateTime.now()) &&
                                        appointment.getDateTime().toLocalDate().isBefore(LocalDate.now().plusDays(8))) {
                                    futureApptCount++;
                                }
                            }
                        }

                        final int finalFutureApptCount = futureApptCount;
                        // The count is shown only when the first sponsor's settings exist and do
                        // not disable the appointments UI. Otherwise, and for users with no
                        // sponsors, the result is 0.
                        if (user.getSponsorIds() != null && user.getSponsorIds().size() != 0) {
                            return Core.data()
                                    .getSponsor(user.getSponsorIds().get(0))
                                    .valueStream()
                                    .map(sponsor -> {
                                        if (sponsor != null &&
                                                sponsor.getSponsorSettings() != null &&
                                                !sponsor.getSponsorSettings().getDisableAppointmentsUI()) {
                                            return finalFutureApptCount;
                                        } else {
                                            return 0;
                                        }
                                    });
                        } else {
                            return rx.Observable.just(0);
                        }
                    });
        }

        return rx.Observable.just(0);
    }

    /**
     * Counts incomplete tasks in today's schedule day. An empty id, or a schedule with no entry
     * for today, gives 0.
     */
    public rx.Observable<Integer> getTaskCountForPatientId(String patientId) {
        if (!TextUtils.isEmpty(patientId)) {
            return Core.data()
                    .getSchedule(patientId)
                    .valueStream()
                    .flatMap(schedule -> {
                        int pendingTaskCount = 0;
                        ScheduleDay todaysSchedule = schedule.getScheduleDay(LocalDate.now());
                        if (todaysSchedule != null) {
                            pendingTaskCount = TaskUiUtils.countIncompleteTasks(todaysSchedule, true);
                        }

                        return rx.Observable.just(pendingTaskCount);
                    });
        } else {
            return rx.Observable.just(0);
        }
    }

    public rx.Observable<List<Sponsor>> getUserSponsorStream(String userId) {
        return Core.data()
                .getUser(userId)
                .valueStream()
                .switchMap(user -> {
                    ArrayList<rx.Observable<Sponsor>> sponsorObservables = new ArrayList<>();
                    for (String sponsorId : user.getSponsorIds()) {
                        // Each sponsor stream starts with null, so combineLatest can emit before
                        // every sponsor has loaded. The list then grows as sponsors arrive.
                        sponsorObservables.add(Core.data().getSponsor(sponsorId).valueStream().startWith((Sponsor) null));
                    }

                    // Null placeholders are skipped: with sponsors s1 and s2 and only s1 loaded,
                    // the result is [s1]. A user with no sponsor ids gives combineLatest no
                    // sources, so nothing is emitted for that user.
                    return rx.Observable.combineLatest(sponsorObservables, args -> {
                        ArrayList<Sponsor> ret = new ArrayList<>();
                        for (Object obj : args) {
                            if (obj != null && obj instanceof Sponsor) {
                                ret.add((Sponsor) obj);
                            }
                        }
                        return ret;
                    });
                });
    }

    /**
     * Takes the first value of each sponsor and collects them. toList emits once every lookup
     * completes, and flatMap orders the list by arrival rather than by the user's sponsor order.
     */
    public rx.Observable<List<Sponsor>> getUserSponsorObservable(String userId) {
        return Core.data()
                .getUser(userId)
                .asObservable()
                .switchMap(user -> rx.Observable
                        .from(user.getSponsorIds())
                        .flatMap(sponsorId -> Core.data().getSponsor(sponsorId).asObservable().take(1))
                        .toList());
    }

    public rx.Observable<List<Organization>> getUserOrganizations(String userId) {
        return Core.data()
                .getUser(userId)
                .asObservable()
                .switchMap(user -> {
                    // Organization ids come from the user's organization list, or from the single
                    // organizationId when the list is empty. With neither, the stream completes
                    // without emitting.
                    List<String> userOrgIds = new ArrayList<>();
                    if (user.getUserOrganizationIds() != null && user.getUserOrganizationIds().size() > 0) {
                        userOrgIds.addAll(user.getUserOrganizationIds());
                    }

                    if (userOrgIds.size() <= 0 && !TextUtils.isEmpty(user.getOrganizationId())) {
                        userOrgIds.add(user.getOrganizationId());
                    }

                    if (userOrgIds.size() == 0) {
                        return rx.Observable.empty();
                    }

                    return Core.data()
                            .getUserSponsorObservable(userId)
                            .switchMap(sponsors -> {
                                List<Organization> orgs = new ArrayList<>();
                                // Every id is looked up in every sponsor, sponsor by sponsor. An
                                // organization found under two sponsors therefore appears twice.
                                for (Sponsor sponsor : sponsors) {
                                    for (String organizationId : userOrgIds) {
                                        Organization org = sponsor.getOrganization(organizationId);
                                        if (org != null) {
                                            orgs.add(org);
                                        }
                                    }
                                }
                                return rx.Observable.just(orgs);
                            });
                });
    }

    public rx.Observable<List<MessagingParty>> getSenderPartiesForRecipient(MessagingParty recipientParty) {
        // Starts empty, so any party type not handled below, or missing logged-in data, gives a
        // stream that completes without a list.
        rx.Observable<List<MessagingParty>> candidatePartiesObservable = rx.Observable.empty();

        // For an organization recipient, the only candidate sender offered is the logged-in user.
        if (recipientParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
            if (Core.settings().getLoggedInUserId().isPresent()) {
                candidatePartiesObservable = Core.data()
                        .getUser(Core.settings().getLoggedInUserId().get())
                        .valueStream()
                        .flatMap(user -> {
                            List<MessagingParty> messagableParties = new ArrayList<>();

                            MessagingParty me = MessagingPartyUtils.getMessagingPartyForUser(user);
                            messagableParties.add(me);

                            return rx.Observable.just(messagableParties);
                        });
            }
        } else if (recipientParty.getPartyType() == MessagingParty.PartyType.PATIENT) {
            // A patient recipient needs the logged-in user, the primary sponsor and the recipient
            // id. The three streams are combined, so the list is rebuilt whenever any of them
            // changes.
            if (Core.settings().getLoggedInUserId().isPresent() &&
                    Core.settings().getLoggedInPrimarySponsor().isPresent() &&
                    !TextUtils.isEmpty(recipientParty.getId())) {
                candidatePartiesObservable = rx.Observable.combineLatest(
                        Core.data()
                                .getUser(Core.settings().getLoggedInUserId().get())
                                .valueStream(),
                        Core.data()
                                .getSponsor(Core.settings().getLoggedInPrimarySponsor().get())
                                .valueStream(),
                        Core.data()
                                .getUser(recipientParty.getId())
                                .valueStream(),
                        (loggedInUser, loggedInSponsor, selectedUser) -> {
                            List<MessagingParty> messagableParties;

                            // Patient-like senders get no parties, and so does a case with a
                            // missing user or sponsor.
                            if (loggedInUser.hasPatientLikeRole() ||
                                    selectedUser == null ||
                                    loggedInSponsor == null) {
                                messagableParties = new ArrayList<>();
                            } else {
                                Set<String> loggedInUsersOrganizationIds = new HashSet<>();
                                if (loggedInUser.getOrganizationId() != null) {
                                    loggedInUsersOrganizationIds.add(loggedInUser.getOrganizationId());
                                }

                                if (loggedInUser.getUserOrganizationIds() != null && loggedInUser.getUserOrganizationIds().size() > 0) {
                                    for (String id : loggedInUser.getUserOrganizationIds()) {
                                        loggedInUsersOrganizationIds.add(id);
                                    }
                                }

                                Set<String> selectedUsersOrgIds = new HashSet<>();
                                if (selectedUser.getOrganizationId() != null) {
                                    selectedUsersOrgIds.add(selectedUser.getOrganizationId());
                                }

                                if (selectedUser.getUserOrganizationIds() != null && selectedUser.getUserOrganizationIds().size() > 0) {
                                    for (String id : selectedUser.getUserOrganizationIds()) {
                                        selectedUsersOrgIds.add(id);
                                    }
                                }

                                // Allowed organizations are the ones both users share, or all of
                                // the recipient's when the sender has none. Example: sender {A, B}
                                // and recipient {B, C} give {B}; sender {} and recipient {B, C}
                                // give {B, C}.
                                Set<String> allowedOrganizationIds;
                                if (loggedInUsersOrganizationIds.size() > 0) {
                                    allowedOrganizationIds = Sets.intersection(loggedInUsersOrganizationIds, selectedUsersOrgIds).immutableCopy();
                                } else {
                                    allowedOrganizationIds = selectedUsersOrgIds;
                                }

                                messagableParties = new ArrayList<>();
                                messagableParties.add(MessagingPartyUtils.getMessagingPartyForUser(loggedInUser));

                                // The sender's own party comes first. Only ids that the logged-in
                                // sponsor knows are then added as organization parties.
                                for (String id : allowedOrganizationIds) {
                                    Organization org = loggedInSponsor.getOrganization(id);
                                    if (org != null) {
                                        messagableParties.add(MessagingPartyUtils.getMessagingPartyForOrganization(org));
                                    }
                                }
                            }

                            return messagableParties;
                        });
            }
        } else if (recipientParty.getPartyType() == MessagingParty.PartyType.USER) {
            // A USER recipient makes the stream fail with an error instead of emitting.
            candidatePartiesObservable = rx.Observable.error(new Throwable("getSenderPartiesForRecipient does not currently support the user type"));
        }

        // Each candidate is kept only if the first answer from its messaging-enabled stream is
        // true. flatMap merges these checks, so list order follows when each answer arrives.
        // Because toList sits inside, each candidate list yields one filtered list.
        return candidatePartiesObservable.flatMap(potentialParties -> rx.Observable.from(potentialParties)
                .flatMap(new Func1<MessagingParty, rx.Observable<MessagingParty>>() {
                    @Override
                    public rx.Observable<MessagingParty> call(MessagingParty party) {
                        return Core.data().getMessagingEnabledForPartyStream(party)
                                .take(1)
                                .flatMap(new Func1<Boolean, rx.Observable<MessagingParty>>() {
                                    @Override
                                    public rx.Observable<MessagingParty> call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            return rx.Observable.just(party);
                                        } else {
                                            return rx.Observable.empty();
                                        }
                                    }
                                });
                    }
                }).toList());
    }

    /**
     * Returns false at once when there is no primary sponsor. Errors anywhere in the chain also
     * become false.
     */
    public rx.Observable<Boolean> getMessagingEnabledForPartyStream(MessagingParty party) {
        String loggedInSponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
        if (TextUtils.isEmpty(loggedInSponsorId)) {
            return rx.Observable.just(false);
        }

        return Core.data()
                .getSponsor(loggedInSponsorId)
                .valueStream()
                .switchMap(sponsor -> {
                    // Sponsor-wide messaging must be on first. An organization party also needs
                    // its own messaging setting; if that is off, it falls through to false.
                    if (sponsor != null && sponsor.getSponsorSettings() != null && sponsor.getSponsorSettings().getMessagingEnabled()) {
                        if (party.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                            Organization org = sponsor.getOrganization(party.getId());
                            if (org != null && org.getOrganizationSettings() != null && org.getOrganizationSettings().getMessagingEnabled()) {
                                return rx.Observable.just(true);
                            }
                        } else {
                            // Other parties are judged from their user record. A user whose only
                            // role is RELATION gets false, a PATIENT party gets true, and a USER
                            // party gets true only when direct messaging is BY_IN_ORGANIZATION.
                            return Core.data()
                                    .getUser(party.getId())
                                    .valueStream()
                                    .flatMap(user -> {
                                        if (user.hasRole(SessionToken.Role.RELATION) && user.getRoles().size() == 1) {
                                            return rx.Observable.just(false);
                                        } else if (party.getPartyType() == MessagingParty.PartyType.PATIENT) {
                                            return rx.Observable.just(true);
                                        } else if (party.getPartyType() == MessagingParty.PartyType.USER &&
                                                user.getUserSettings() != null &&
                                                user.getUserSettings().getDirectMessagingAllowed() != null &&
                                                user.getUserSettings().getDirectMessagingAllowed() == UserSettings.DirectMessagingAllowed.BY_IN_ORGANIZATION) {
                                            return rx.Observable.just(true);
                                        } else {
                                            return rx.Observable.just(false);
                                        }
                                    });
                        }
                    }
                    return rx.Observable.just(false);
                })
                .onErrorReturn(throwable -> false);
    }
}
