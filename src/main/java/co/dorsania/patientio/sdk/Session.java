/*
 * Wraps the patient service's REST API as RxJava observables, holding a login session, a token
 * router and an optional on-disk cache. login installs a producer in an ObservableRouter that
 * exchanges password credentials for a token. getSessionToken reuses the router's last token until
 * five minutes before expiry and otherwise blocks for a refreshed one, and
 * getPatientIOService(false) turns that token into an authenticated service for the calls that
 * need one. Calls map server view models to domain models and are decorated by private
 * transformers: many reads prepend and fall back to cached values and retry after one forced token
 * refresh on 401 or 403, while several writes delete the affected cache entry when they complete.
 * login must run before methods that read the router directly, and logout discards the router and
 * clears the cache farm.
 */
package co.dorsania.patientio.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import co.dorsania.androidrxtools.ObservableRouter;
import co.dorsania.patientio.sdk.auth.AuthProvider;
import co.dorsania.patientio.sdk.auth.PasswordAuthProvider;
import co.dorsania.patientio.sdk.auth.TokenAuthProvider;
import co.dorsania.patientio.sdk.cache.CacheFarm;
import co.dorsania.patientio.sdk.cache.CacheSilo;
import co.dorsania.patientio.sdk.cache.CryptoCacheManager;
import co.dorsania.patientio.sdk.model.AlertedPatient;
import co.dorsania.patientio.sdk.model.AppointmentDatePatient;
import co.dorsania.patientio.sdk.model.CareCenterContentItem;
import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.CareTeamMember;
import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.CreatedDatePatient;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.MostRecentTaskResultPatient;
import co.dorsania.patientio.sdk.model.Patient;
import co.dorsania.patientio.sdk.model.PatientInvitation;
import co.dorsania.patientio.sdk.model.PatientProfile;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.SharedCarePatient;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.SponsorConversationMetaData;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskOutcomesOverTime;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.server.ContentSystemService;
import co.dorsania.patientio.sdk.server.ContentSystemServiceFactory;
import co.dorsania.patientio.sdk.server.PatientIOService;
import co.dorsania.patientio.sdk.server.PatientIOServiceFactory;
import co.dorsania.patientio.sdk.server.model.ActivatePatientDobSponsorPatientIdBindingModel;
import co.dorsania.patientio.sdk.server.model.AlertedPatientViewModel;
import co.dorsania.patientio.sdk.server.model.AppointmentCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.AppointmentUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.CareCenterContentItemReadModel;
import co.dorsania.patientio.sdk.server.model.CarePlanViewModel;
import co.dorsania.patientio.sdk.server.model.CareTeamMemberViewModel;
import co.dorsania.patientio.sdk.server.model.ChangePasswordBindingModel;
import co.dorsania.patientio.sdk.server.model.ConversationListViewModel;
import co.dorsania.patientio.sdk.server.model.ConversationMetaData;
import co.dorsania.patientio.sdk.server.model.ConversationUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.ConversationViewModel;
import co.dorsania.patientio.sdk.server.model.CurrentTimeCardActionBindingModel;
import co.dorsania.patientio.sdk.server.model.InvitationCodeViewModel;
import co.dorsania.patientio.sdk.server.model.MeasurementBindingModel;
import co.dorsania.patientio.sdk.server.model.MessageSentViewModel;
import co.dorsania.patientio.sdk.server.model.MessagingPartyListViewModel;
import co.dorsania.patientio.sdk.server.model.MessagingPartyViewModel;
import co.dorsania.patientio.sdk.server.model.PasswordResetViewModel;
import co.dorsania.patientio.sdk.server.model.PatientAppointmentDateViewModel;
import co.dorsania.patientio.sdk.server.model.PatientCoreViewModel;
import co.dorsania.patientio.sdk.server.model.PatientCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientCreateViewModel;
import co.dorsania.patientio.sdk.server.model.PatientCreatedDateViewModel;
import co.dorsania.patientio.sdk.server.model.PatientInvitationCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientInvitationViewModel;
import co.dorsania.patientio.sdk.server.model.PatientMostRecentTaskResultViewModel;
import co.dorsania.patientio.sdk.server.model.PatientProfileModel;
import co.dorsania.patientio.sdk.server.model.PatientServerSettings;
import co.dorsania.patientio.sdk.server.model.PatientTimeCardViewModel;
import co.dorsania.patientio.sdk.server.model.PatientUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientViewModel;
import co.dorsania.patientio.sdk.server.model.RecordBeaconBindingModel;
import co.dorsania.patientio.sdk.server.model.ScheduleViewModel;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCodeViewModel;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationViewModel;
import co.dorsania.patientio.sdk.server.model.SharedCarePatientViewModel;
import co.dorsania.patientio.sdk.server.model.SimpleImageReadModel;
import co.dorsania.patientio.sdk.server.model.SponsorViewModel;
import co.dorsania.patientio.sdk.server.model.TaskOutcomesOverTimeModel;
import co.dorsania.patientio.sdk.server.model.TaskScheduleBindingModel;
import co.dorsania.patientio.sdk.server.model.TaskScheduleViewModel;
import co.dorsania.patientio.sdk.server.model.TaskViewModel;
import co.dorsania.patientio.sdk.server.model.TimeCardRecordViewModel;
import co.dorsania.patientio.sdk.server.model.TimeCardUpdateResponse;
import co.dorsania.patientio.sdk.server.model.TimeZoneBindingModel;
import co.dorsania.patientio.sdk.server.model.Token;
import co.dorsania.patientio.sdk.server.model.UserPatientTimeCardViewModel;
import co.dorsania.patientio.sdk.server.model.UserServerSettings;
import co.dorsania.patientio.sdk.server.model.UserUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.UserViewModel;
import co.dorsania.patientio.sdk.server.model.VideoCallBindingModel;
import co.dorsania.patientio.sdk.server.model.VideoCallEndBindingModel;
import co.dorsania.patientio.sdk.server.model.VideoCallModel;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;

import com.google.common.base.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class Session {

    /**
     * Cache names passed to CacheFarm.get together with the view-model class stored under them;
     * within one name, entries are keyed per call by an id or by a composite key from the
     * generate*Key helpers below, so the same name and key pair must be used by the method that
     * fills an entry and by the methods that invalidate it.
     */
    private static final String CACHE_SESSION_TOKEN = "CACHE_SESSION_TOKEN";
    private static final String CACHE_PATIENTS = "CACHE_PATIENTS";
    private static final String CACHE_USERS = "CACHE_USERS";
    private static final String CACHE_CAREPLAN = "CACHE_CAREPLAN";
    private static final String CACHE_SCHEDULE = "CACHE_SCHEDULE";
    private static final String CACHE_TASKS = "CACHE_TASKS";
    private static final String CACHE_SPONSORS = "CACHE_SPONSORS";
    private static final String CACHE_CARECENTER_CONTENTS = "CACHE_CARECENTER_CONTENTS";
    private static final String CACHE_TASK_SCHEDULES = "CACHE_TASK_SCHEDULES";
    private static final String CACHE_SHAREDCARE_INVITATIONS = "CACHE_SHAREDCARE_INVITE";
    private static final String CACHE_SHAREDCARE_INCOMING = "CACHE_SHAREDCARE_INCOMING";
    /**
     * Used by getSessionToken: the router's last token is handed out only while its expiration
     * minus 300000 ms is still in the future, otherwise a refresh is requested and awaited.
     */
    private static final long SESSION_TOKEN_REFRESH_BUFFER_MS = 300000L; //5 mins before expiry to regenerate the token at.
    private static final long SESSION_TOKEN_MIN_AGE_FOR_FORCED_REFRESH = 60000L;

    /**
     * mEndpointUrl feeds every PatientIOService that getPatientIOService builds, with or without a
     * token; mContentSystemUrl feeds only the ContentSystemService used by fetchAppVersion.
     */
    private String mEndpointUrl;
    private String mContentSystemUrl;

    /**
     * Non-null exactly when the constructor received a cache directory, and in that case mUseCache
     * stays true; otherwise mUseCache is cleared, so the cache helpers that check mUseCache before
     * touching mCacheFarm do not dereference a null farm.
     */
    private CacheFarm mCacheFarm;
    private boolean mLoggedIn = false;
    /**
     * mUseCache gates every cache read and write; the next three flags narrow it further to, in
     * order, falling back to a stored value on network errors, prepending a stored value on the
     * first read of a silo, and caching login tokens. In this class only the constructor changes
     * any of them, and only mUseCache.
     */
    private boolean mUseCache = true;
    private boolean mUseCacheOnNetworkFailure = true;
    private boolean mUseCacheOnStartup = true;
    private boolean mUseCacheForToken = true;
    /**
     * Hooks read by getFakeErrorObservable: the limited error is raised for a set number of
     * subscriptions, counting mMaxFakeErrorLimtedCount down, while the persistent error is raised
     * on each subscription for as long as it is non-null.
     */
    private Throwable mFakeErrorLimited;
    private int mMaxFakeErrorLimtedCount;
    private Throwable mFakeErrorPersistent;

    /**
     * Created by the first login and kept across later logins through reset, so code holding the
     * router returned by login keeps a valid instance; logout completes it and sets it back to
     * null.
     */
    private ObservableRouter<SessionToken> mSessionRouter;
    private Context mApplicationContext;
    /**
     * Sent only by token-less services; authenticated services take the first distributor id
     * carried by the session token instead.
     */
    private String mDistributorId = "";

    /**
     * Passes a null cache directory, which makes the main constructor switch caching off for the
     * lifetime of this session.
     */
    public Session(Context context, String apiEndpointUrl, String contentSystemUrl, String distributorId) {
        this(context, apiEndpointUrl, contentSystemUrl, distributorId, null);
    }

    /**
     * Initialises the crypto cache manager and Joda time-zone data from the context before
     * anything formats dates, then builds the cache farm when a directory is given, versioned by
     * the app's versionCode. The application context is kept rather than the caller's, and it is
     * what every service factory call later receives.
     */
    public Session(Context context, String apiEndpointUrl, String contentSystemUrl, String distributorId, File cacheDirectory) {
        mApplicationContext = context.getApplicationContext();
        mDistributorId = distributorId;
        mEndpointUrl = apiEndpointUrl;
        mContentSystemUrl = contentSystemUrl;
        CryptoCacheManager.getInstance().init(context);
        JodaTimeAndroid.init(context);
        // mUseCache still holds its initial true here, so the test effectively depends on the
        // directory alone; without one caching is switched off and mCacheFarm stays null.
        if ( mUseCache && cacheDirectory != null ) {
            int mVersionNumber = 0;
            // A failed package lookup is swallowed and leaves version 0, so construction does not
            // fail because of it; whatever number results is handed to CacheFarm.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mVersionNumber = pInfo.versionCode;
            } catch ( Exception ex ) {
            }
            mCacheFarm = new CacheFarm(context, cacheDirectory, mVersionNumber);
        } else {
            mUseCache = false;
        }
    }

    public String getEndpointUrl() {
        return mEndpointUrl;
    }
    public String getDistributorId() {
        return mDistributorId;
    }

    /**
     * Installs token acquisition for the given provider and returns the shared router that holds
     * the current SessionToken. The producer is handed to the router, which decides when to call
     * it; getSessionToken asks for it through refreshData and the read recoverers through
     * proxyRefresh. A TokenAuthProvider that carries a token has that token injected straight into
     * the router, without a network login.
     */
    public ObservableRouter<SessionToken> login(final AuthProvider authProvider) {

        ObservableRouter.IObservableProducer<SessionToken> producer = new ObservableRouter.IObservableProducer<SessionToken>() {

            @Override
            public Observable<SessionToken> produce() {
                // Login uses a token-less service because no session token is available yet, and
                // the service is built on the io scheduler like every other.
                Observable<Token> networkSource = getPatientIOService(true)
                        .flatMap(new Func1<PatientIOService, Observable<Token>>() {
                            @Override
                            public Observable<Token> call(PatientIOService patientIOService) {
                                Observable<Token> observable;
                                // Only a provider whose getAuthType() is "password" is sent to the
                                // server; a null provider or any other type makes this production
                                // emit an error instead of a token, which the router's subscribers
                                // then receive.
                                if ((null == authProvider) || !authProvider.getAuthType().equals("password")) {
                                    observable = Observable.error(new Throwable("Invalid AuthProvider"));
                                } else {
                                    PasswordAuthProvider pwAuth = (PasswordAuthProvider) authProvider;
                                    observable = patientIOService.login(pwAuth.getUsername(), pwAuth.getPassword(), "password");
                                }
                                return observable;
                            }
                        });

                Observable<Token> source;
                // With token caching on, the token is stored under a key derived from the
                // credentials, so a different username or password maps to a different entry
                // except on a hash collision; the cacher may also emit a stored token before the
                // network answers, so the router can receive two tokens from one production.
                if (mUseCache && mUseCacheForToken) {
                    String userNamePasswordKey = getCacheKeyForAuthProvider(authProvider);
                    source = networkSource
                            .compose(Session.this.<Token>dressWithCacher(CACHE_SESSION_TOKEN, userNamePasswordKey, Token.class));
                } else {                                                    
                    source = networkSource;
                }
                
                // Each Token, whether from the network or the cache, becomes a SessionToken
                // through createSession(); a null result would clear mLoggedIn in the next step.
                return source.flatMap( new Func1<Token, Observable<SessionToken>>() {
                    @Override
                    public Observable<SessionToken> call(Token token) {
                        return Observable.just(token.createSession());
                    }
                })
                        .doOnNext(new Action1<SessionToken>() {
                            @Override
                            public void call(SessionToken sessionToken) {
                                // mLoggedIn follows the latest emitted token: a non-null token
                                // marks the session as logged in.
                                mLoggedIn = sessionToken != null;
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Only an HTTP 400 clears the logged-in flag; network failures and
                                // other HTTP codes leave it as it was, and the error still travels
                                // on to the router.
                                if ( ThrowableUtils.throwableIsHttpCode( throwable, 400)) {
                                    mLoggedIn = false;
                                }
                            }
                        })
                                ;
            }

        };
        // The first login creates the router; later logins keep the same instance, remove the
        // whole token cache so that even a re-login with the same credentials is not answered from
        // disk, and swap in the new producer through reset.
        if ( null == mSessionRouter ) {
            mSessionRouter = new ObservableRouter<>(producer);
        } else {
            if (mUseCache && mUseCacheForToken) {
                mCacheFarm.remove(CACHE_SESSION_TOKEN);
            }
            mSessionRouter.reset(producer);
        }

        // The injection comes after the router has been created or reset, so the supplied token
        // lands in the router that this call returns; a TokenAuthProvider without a token leaves
        // the router to its producer.
        if ( (null != authProvider) && authProvider instanceof TokenAuthProvider ) {
            TokenAuthProvider tokenAuth = (TokenAuthProvider)authProvider;
            if ( null != tokenAuth.getSessionToken() ) {
                mSessionRouter.injectData(tokenAuth.getSessionToken());
            }
        }
        return mSessionRouter;
    }

    /**
     * Builds the cache key for a login token. Null providers, non-password providers and password
     * providers with an empty username or password all share "invalidcreds". Otherwise the
     * password's hashCode is joined to the username and the result hashed again, so the plain
     * password is not part of the key: username "u" with password "abc" (hashCode 96354) gives the
     * string "u_96354", and the key is that string's hashCode written in decimal.
     */
    private static String getCacheKeyForAuthProvider(AuthProvider authProvider) {
        if ((authProvider == null) || !authProvider.getAuthType().equals("password")) {
            return "invalidcreds";
        }

        String userName = null, password = null;
        // A provider whose type is "password" but which is not a PasswordAuthProvider leaves both
        // fields null and so falls to "invalidcreds" below.
        if ( authProvider instanceof PasswordAuthProvider ) {
            PasswordAuthProvider pwAuth = (PasswordAuthProvider) authProvider;
            userName = pwAuth.getUsername();
            password = pwAuth.getPassword();
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return "invalidcreds";
        }

        // Concatenating with "" turns the int hash into its decimal text, which starts with a
        // minus sign whenever the hash is negative.
        return "" + (userName + "_" + password.hashCode()).hashCode();
    }

    /**
     * For callers that want every token change rather than one usable token; before the first
     * login or after logout it returns an immediate error observable instead of null.
     */
    public Observable<SessionToken> getSessionTokenStream() {
        return mSessionRouter == null ? Observable.<SessionToken>error(new Throwable("Missing Session Router")) : mSessionRouter.asObservable();
    }

    /**
     * Emits one usable token per subscription and then completes. The router's last token is
     * reused while its expiry is more than SESSION_TOKEN_REFRESH_BUFFER_MS away: a token expiring
     * in ten minutes is reused, one expiring in four minutes triggers a refresh. The refresh path
     * blocks the subscribing thread until the router delivers a value, so this observable must be
     * subscribed off the main thread, as getPatientIOService does with Schedulers.io().
     */
    public Observable<SessionToken> getSessionToken() {
        return Observable.create(new Observable.OnSubscribe<SessionToken>() {
            @Override
            public void call(final Subscriber<? super SessionToken> subscriber) {
                Optional<SessionToken> optToken;
                if ( null != mSessionRouter ) {
                    optToken = mSessionRouter.getLastValue();
                } else {
                    optToken = Optional.absent();
                }

                // The token must be present and its expiry minus the five-minute buffer must still
                // lie in the future; a token inside its last five minutes is treated the same as
                // no token.
                if (optToken.isPresent() && optToken.get().getExpirationDate().minus(SESSION_TOKEN_REFRESH_BUFFER_MS).isAfterNow()) {
                    subscriber.onNext(optToken.get());
                    subscriber.onCompleted();
                } else {
                    try {
                        // share() lets the refresh request and the wait use a single upstream
                        // subscription; refreshData(false) is issued when the blocking wait
                        // subscribes, and toBlocking().first() returns the first value the stream
                        // delivers, throwing if the stream errors or completes with no value.
                        SessionToken token = mSessionRouter.valueStream().share()
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        mSessionRouter.refreshData(false);
                                    }
                                })
                                .toBlocking().first();
                        // A null value from the stream is not emitted; it falls through to the
                        // generic "Unable to get a suitable token." error below.
                        if (token != null) {
                            subscriber.onNext(token);
                            subscriber.onCompleted();
                            return;
                        }
                    } catch ( Exception ex ) {
                        subscriber.onError(ex);
                        return;
                    }
                    subscriber.onError(new Throwable("Unable to get a suitable token."));
                }
            }
        });
    }

    /**
     * Non-blocking peek at the router's last token, absent when there is no router; unlike
     * getSessionToken it does not check expiry or request a refresh.
     */
    public Optional<SessionToken> getSessionTokenValue() {
        return mSessionRouter != null ? mSessionRouter.getLastValue() : Optional.<SessionToken>absent();
    }

    public ObservableRouter<SessionToken> getSessionTokenRouter() {
        return mSessionRouter;
    }

    /**
     * Builds a new PatientIOService on each call. With noToken the service carries the session's
     * own distributor id and no access token; otherwise it waits for getSessionToken and uses that
     * token's access token and first distributor id. Every method below obtains its service
     * through here, so token refresh and the fallback described at onErrorResumeNext apply to all
     * of them.
     */
    public Observable<PatientIOService> getPatientIOService(boolean noToken) {
        Observable<PatientIOService> patientIOServiceObservable;
        if ( noToken ) {
            patientIOServiceObservable = Observable.just(PatientIOServiceFactory.newService(mApplicationContext, mEndpointUrl, mDistributorId, null, 40L));

        } else {
            patientIOServiceObservable
                = getSessionToken()
                    .defaultIfEmpty(null)
                    .take(1)
                    .flatMap( new Func1<SessionToken, Observable<PatientIOService>>() {
                    @Override
                    public Observable<PatientIOService> call(SessionToken sessionToken) {
                        String s = null;
                        if ( sessionToken != null ) {
                            s = sessionToken.getAccessToken();
                        }
                        // Uses the first distributor id of the token.
                        return Observable.just(PatientIOServiceFactory.newService(mApplicationContext, mEndpointUrl, sessionToken.getDistributorIds().get(0), s, 40L));
                    }
                })
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends PatientIOService>>() {
                        // Any failure while getting the token or building the authenticated
                        // service resumes with the token-less service instead of failing the call;
                        // server responses such as 401 or 403 are then left to
                        // dressWithReadErrorRecoverers where a method applies it.
                        @Override
                        public Observable<? extends PatientIOService> call(Throwable throwable) {
                            return getPatientIOService(true);
                        }
                    })
            ;
        }
        // subscribeOn(io) moves the subscription, including getSessionToken's blocking wait and
        // the service construction, off the caller's thread; the same happens in the token-less
        // branch.
        return patientIOServiceObservable.subscribeOn(Schedulers.io());
    }

    /**
     * The content-system service needs no session token; a new one is built on each call with its
     * own base URL.
     */
    public Observable<ContentSystemService> getContentSystemService() {
        Observable<ContentSystemService> contentSystemServiceObservable = Observable.just(ContentSystemServiceFactory.newService(mApplicationContext, mContentSystemUrl, 40L));
        return contentSystemServiceObservable.subscribeOn(Schedulers.io());
    }

    /**
     * Completes and drops the router, then deletes every cache in the farm and clears the
     * logged-in flag. Afterwards getSessionTokenStream reports an error, and methods that read
     * mSessionRouter directly, such as fetchPatientWithId, need a new login before they are
     * called.
     */
    public void logout() {
        if ( null != mSessionRouter ) {
            mSessionRouter.complete();
            mSessionRouter = null;
        }
        if ( null != mCacheFarm ) {
            mCacheFarm.removeAll();
        }
        mLoggedIn = false;
    }

    /**
     * Pairs the router's current token with the fetched patient through mSetUserRoles. zip emits
     * only as many items as its shorter source and take(1) limits the token side to one, so a
     * single User is emitted: the first the patient stream yields, which is the cached copy when
     * the cacher prepends one. Requires a prior login, since mSessionRouter is used here without a
     * null check.
     */
    public Observable<User> fetchPatientWithId(final String patientId) {
        return Observable.zip(mSessionRouter.asObservable().take(1), fetchUndressedPatientWithId(patientId), mSetUserRoles);
    }

    /**
     * Same pairing as fetchPatientWithId for a user fetched under a sponsor: the User receives the
     * token's roles only when both user ids match, otherwise just PATIENT. Also requires a prior
     * login.
     */
    public Observable<User> fetchSponsorUser(final String sponsorId, final String patientId) {
        return Observable.zip(mSessionRouter.asObservable().take(1), fetchUndressedSponsorUser(sponsorId, patientId), mSetUserRoles);
    }

    /**
     * Fetches the patient before role handling. The fake-error hook is composed before the cacher,
     * so an injected error gets the same cache fallback as a real failure; values, stored or
     * fresh, are cached under the patient id and converted to User, and the whole chain is retried
     * after one forced token refresh on 401 or 403.
     */
    private Observable<User> fetchUndressedPatientWithId(final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<User>>() {
                             @Override
                             public Observable<User> call(PatientIOService patientIOService) {
                                 return patientIOService.getPatient(patientId)
                                         .compose(dressWithFakeNetworkError())
                                         .compose(Session.this.<PatientViewModel>dressWithCacher(CACHE_PATIENTS, patientId, PatientViewModel.class))
                                         .flatMap(mPatientViewModelToUser);
                             }
                         }

                )
                .compose(Session.this.<User>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * The cache key is the patient id, not the sponsor id, so users fetched for the same patient
     * under different sponsors share one entry in CACHE_USERS, and the latest fetch overwrites it.
     */
    private Observable<User> fetchUndressedSponsorUser(final String sponsorId, final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<User>>() {
                             @Override
                             public Observable<User> call(PatientIOService patientIOService) {
                                 return patientIOService.getUser(sponsorId, patientId)
                                         .compose(dressWithFakeNetworkError())
                                         .compose(Session.this.<UserViewModel>dressWithCacher(CACHE_USERS, patientId, UserViewModel.class))
                                         .flatMap(new Func1<UserViewModel, Observable<User>>() {
                                             @Override
                                             public Observable<User> call(UserViewModel userViewModel) {
                                                 return Observable.just(userViewModel.createPatient());
                                             }
                                         });
                             }
                         }

                )
                .compose(Session.this.<User>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Lists patients with recent task results for a sponsor between two dates, each sent through
     * formatLocalDateForTasks. The array response is flattened, each element converted, and
     * regathered with toList, so an empty array gives an empty list. Not cached; a 401 or 403
     * triggers one forced token refresh and a retry of the whole chain, including service
     * creation.
     */
    public Observable<List<MostRecentTaskResultPatient>> fetchRecentActivityPatientsForSponsor(final String sponsorId, final LocalDate startDate, final LocalDate endDate) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<MostRecentTaskResultPatient>>>() {
                    @Override
                    public Observable<List<MostRecentTaskResultPatient>> call(PatientIOService patientIOService) {
                        return patientIOService.getRecentActivityPatientsForSponsor(
                                sponsorId,
                                formatLocalDateForTasks(startDate),
                                formatLocalDateForTasks(endDate),
                                false
                        )
                            .compose(Session.this.<PatientMostRecentTaskResultViewModel[]>dressWithFakeNetworkError())
                            .flatMap(new Func1<PatientMostRecentTaskResultViewModel[], Observable<PatientMostRecentTaskResultViewModel>>() {
                                @Override
                                public Observable<PatientMostRecentTaskResultViewModel> call(PatientMostRecentTaskResultViewModel[] patientMostRecentTaskResultViewModels) {
                                    return Observable.from(patientMostRecentTaskResultViewModels);
                                }
                            })
                            .map(new Func1<PatientMostRecentTaskResultViewModel, MostRecentTaskResultPatient>() {
                                @Override
                                public MostRecentTaskResultPatient call(PatientMostRecentTaskResultViewModel patientMostRecentTaskResultViewModel) {
                                    return patientMostRecentTaskResultViewModel.createPatientMostRecentTaskResult();
                                }
                            })
                            .toList()
                        ;
                    }
                })
                .compose(Session.this.<List<MostRecentTaskResultPatient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Same flatten, convert and toList pipeline as fetchRecentActivityPatientsForSponsor, for
     * patients created in the date range; an empty response gives an empty list, and nothing is
     * cached.
     */
    public Observable<List<CreatedDatePatient>> fetchNewPatientsForSponsor(final String sponsorId, final LocalDate startDate, final LocalDate endDate) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<CreatedDatePatient>>>() {
                    @Override
                    public Observable<List<CreatedDatePatient>> call(PatientIOService patientIOService) {
                        return patientIOService.getNewPatientsForSponsor(
                                sponsorId,
                                formatLocalDateForTasks(startDate),
                                formatLocalDateForTasks(endDate),
                                false
                        )
                                .compose(Session.this.<PatientCreatedDateViewModel[]>dressWithFakeNetworkError())
                                .flatMap(new Func1<PatientCreatedDateViewModel[], Observable<PatientCreatedDateViewModel>>() {
                                    @Override
                                    public Observable<PatientCreatedDateViewModel> call(PatientCreatedDateViewModel[] patientCreatedDateViewModels) {
                                        return Observable.from(patientCreatedDateViewModels);
                                    }
                                })
                                .map(new Func1<PatientCreatedDateViewModel, CreatedDatePatient>() {
                                    @Override
                                    public CreatedDatePatient call(PatientCreatedDateViewModel patientCreatedDateViewModel) {
                                        return patientCreatedDateViewModel.createCreatedDatePatient();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<CreatedDatePatient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Same pipeline for patients whose appointment falls in the date range, with both dates
     * formatted as yyyy-MM-dd; results are not cached.
     */
    public Observable<List<AppointmentDatePatient>> fetchPatientsByAppointmentDate(final String sponsorId, final LocalDate startDate, final LocalDate endDate) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<AppointmentDatePatient>>>() {
                    @Override
                    public Observable<List<AppointmentDatePatient>> call(PatientIOService patientIOService) {
                        return patientIOService.getPatientsByAppointmentDate(
                                sponsorId,
                                formatLocalDateForTasks(startDate),
                                formatLocalDateForTasks(endDate),
                                false
                        )
                                .compose(Session.this.<PatientAppointmentDateViewModel[]>dressWithFakeNetworkError())
                                .flatMap(new Func1<PatientAppointmentDateViewModel[], Observable<PatientAppointmentDateViewModel>>() {
                                    @Override
                                    public Observable<PatientAppointmentDateViewModel> call(PatientAppointmentDateViewModel[] patientAppointmentDateViewModels) {
                                        return Observable.from(patientAppointmentDateViewModels);
                                    }
                                })
                                .map(new Func1<PatientAppointmentDateViewModel, AppointmentDatePatient>() {
                                    @Override
                                    public AppointmentDatePatient call(PatientAppointmentDateViewModel patientAppointmentDateViewModel) {
                                        return patientAppointmentDateViewModel.createAppointmentDatePatient();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<AppointmentDatePatient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Alerted patients for one sponsor, converted element by element into a list; no date range,
     * no cache, and the read recoverers retry after one token refresh on 401 or 403.
     */
    public Observable<List<AlertedPatient>> fetchAlertedPatientsForSponsor(final String sponsorId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<AlertedPatient>>>() {
                    @Override
                    public Observable<List<AlertedPatient>> call(PatientIOService patientIOService) {
                        return patientIOService.getAlertedPatientsForSponsor(sponsorId, false)
                                .compose(Session.this.<AlertedPatientViewModel[]>dressWithFakeNetworkError())
                                .flatMap(new Func1<AlertedPatientViewModel[], Observable<AlertedPatientViewModel>>() {
                                             @Override
                                             public Observable<AlertedPatientViewModel> call(AlertedPatientViewModel[] alertedPatientViewModels) {
                                                 return Observable.from(alertedPatientViewModels);
                                             }
                                         }
                                )
                                .map(new Func1<AlertedPatientViewModel, AlertedPatient>() {
                                    @Override
                                    public AlertedPatient call(AlertedPatientViewModel alertedPatientViewModel) {
                                        return alertedPatientViewModel.createAlertedPatient();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<AlertedPatient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Looks up patients by the sponsor's own patient id; the result is a list, so a lookup with no
     * match yields an empty list rather than an error.
     */
    public Observable<List<Patient>> fetchSponsorPatientWithSponsorPatientId(final String sponsorId, final String sponsorPatientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<Patient>>>() {
                             @Override
                             public Observable<List<Patient>> call(PatientIOService patientIOService) {
                                 return patientIOService.getPatientsWithSponsorPatientId(sponsorId, sponsorPatientId)
                                         .compose(Session.this.<PatientCoreViewModel[]>dressWithFakeNetworkError())
                                         .flatMap(new Func1<PatientCoreViewModel[], Observable<PatientCoreViewModel>>() {
                                                      @Override
                                                      public Observable<PatientCoreViewModel> call(PatientCoreViewModel[] patientCoreViewModels) {
                                                          return Observable.from(patientCoreViewModels);
                                                      }
                                                  }
                                         )
                                         .map(new Func1<PatientCoreViewModel, Patient>() {
                                             @Override
                                             public Patient call(PatientCoreViewModel patientCoreViewModel) {
                                                 return patientCoreViewModel.createPatient();
                                             }
                                         })
                                         .toList();
                             }
                         }

                )
                .compose(Session.this.<List<Patient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Searches a sponsor's patients by last name; the name is passed through unchanged and each
     * returned core model becomes a Patient.
     */
    public Observable<List<Patient>> fetchPatientsByNameForSponsor(final String sponsorId, final String lastName) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<Patient>>>() {
                             @Override
                             public Observable<List<Patient>> call(PatientIOService patientIOService) {
                                 return patientIOService.getPatientsByNameForSponsor(sponsorId, lastName, false)
                                         .compose(Session.this.<PatientCoreViewModel[]>dressWithFakeNetworkError())
                                         .flatMap(new Func1<PatientCoreViewModel[], Observable<PatientCoreViewModel>>() {
                                                      @Override
                                                      public Observable<PatientCoreViewModel> call(PatientCoreViewModel[] patientCoreViewModels) {
                                                          return Observable.from(patientCoreViewModels);
                                                      }
                                                  }
                                         )
                                         .map(new Func1<PatientCoreViewModel, Patient>() {
                                             @Override
                                             public Patient call(PatientCoreViewModel patientCoreViewModel) {
                                                 return patientCoreViewModel.createPatient();
                                             }
                                         })
                                         .toList();
                             }
                         }

                )
                .compose(Session.this.<List<Patient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Patients filtered by their last measurement from startDate onward, as interpreted by the
     * server; the date is formatted as yyyy-MM-dd before sending.
     */
    public Observable<List<Patient>> fetchPatientsByUserLastMeasurement(final String sponsorId, final LocalDate startDate) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<Patient>>>() {
                             @Override
                             public Observable<List<Patient>> call(PatientIOService patientIOService) {
                                 return patientIOService.GetPatientsByUserLastMeasurement(sponsorId, formatLocalDateForTasks(startDate), false)
                                         .compose(Session.this.<PatientCoreViewModel[]>dressWithFakeNetworkError())
                                         .flatMap(new Func1<PatientCoreViewModel[], Observable<PatientCoreViewModel>>() {
                                                      @Override
                                                      public Observable<PatientCoreViewModel> call(PatientCoreViewModel[] patientCoreViewModels) {
                                                          return Observable.from(patientCoreViewModels);
                                                      }
                                                  }
                                         )
                                         .map(new Func1<PatientCoreViewModel, Patient>() {
                                             @Override
                                             public Patient call(PatientCoreViewModel patientCoreViewModel) {
                                                 return patientCoreViewModel.createPatient();
                                             }
                                         })
                                         .toList();
                             }
                         }

                )
                .compose(Session.this.<List<Patient>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Invitations for a sponsor, with accepted passed through as a string; each view model becomes
     * a PatientInvitation, collected into one list.
     */
    public Observable<List<PatientInvitation>> fetchPatientsInvitationsForSponsor(final String sponsorId, final String accepted) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<PatientInvitation>>>() {
                             @Override
                             public Observable<List<PatientInvitation>> call(PatientIOService patientIOService) {
                                 return patientIOService.getPatientInvitationsForSponsor(sponsorId, accepted)
                                         .compose(Session.this.<PatientInvitationViewModel[]>dressWithFakeNetworkError())
                                         .flatMap(new Func1<PatientInvitationViewModel[], Observable<PatientInvitationViewModel>>() {
                                                     @Override
                                                     public Observable<PatientInvitationViewModel> call(PatientInvitationViewModel[] patientCoreViewModels) {
                                                         return Observable.from(patientCoreViewModels);
                                                     }
                                                 }
                                         )
                                         .map(new Func1<PatientInvitationViewModel, PatientInvitation>() {
                                             @Override
                                             public PatientInvitation call(PatientInvitationViewModel patientInvitationViewModel) {
                                                 return patientInvitationViewModel.createPatientInvitation();
                                             }
                                         })
                                         .toList();
                             }
                         }

                )
                .compose(Session.this.<List<PatientInvitation>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Creates a patient and returns the server's view model without conversion. No read recoverers
     * and no cache are applied, so a 401 or 403 reaches the caller without a token refresh.
     */
    public Observable<PatientCreateViewModel> createNewPatient(final PatientCreateBindingModel patientCreateBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<PatientCreateViewModel>>() {
                    @Override
                    public Observable<PatientCreateViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.createPatient(patientCreateBindingModel)
                                .compose(Session.this.<PatientCreateViewModel>dressWithFakeNetworkError());
                    }
                });
    }

    /**
     * After the update completes, the cached PatientViewModel for this id is deleted, so a later
     * network failure in fetchPatientWithId cannot fall back to the pre-update copy; if the update
     * fails the entry is kept.
     */
    public Observable<Response<ResponseBody>> updatePatient(final String patientId, final PatientUpdateBindingModel patientUpdateBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatient(patientId, patientUpdateBindingModel)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                    }
                });
    }

    /**
     * Deletes the CACHE_USERS entry keyed by patientId, the same key fetchSponsorUser writes, once
     * the update completes.
     */
    public Observable<Response<ResponseBody>> updateUser(final String sponsorId, final String patientId, final UserUpdateBindingModel userUpdateBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateUser(sponsorId, patientId, userUpdateBindingModel)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_USERS, patientId, UserViewModel.class));
                    }
                });
    }

    /**
     * Password change goes straight to the server: no cache is touched and a 401 or 403 is not
     * retried.
     */
    public Observable<Response<ResponseBody>> updatePatientPassword(final String patientId, final ChangePasswordBindingModel changePasswordBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatientPassword(patientId, changePasswordBindingModel);
                    }
                });
    }

    /**
     * Same as updatePatientPassword but for a user account; the result is the raw response.
     */
    public Observable<Response<ResponseBody>> updateUserPassword(final String patientId, final ChangePasswordBindingModel changePasswordBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateUserPassword(patientId, changePasswordBindingModel);
                    }
                });
    }

    /**
     * Settings change invalidates the patient's cached record on completion, like updatePatient.
     */
    public Observable<Response<ResponseBody>> updatePatientSettings(final String patientId, final PatientServerSettings settings) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatientSettings(patientId, settings)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                    }
                });
    }

    /**
     * Invalidates CACHE_USERS under userId; fetchSponsorUser stores under its patientId argument,
     * so the stored entry is removed only when those two ids are the same value.
     */
    public Observable<Response<ResponseBody>> updateUserSettings(final String sponsorId, final String userId, final UserServerSettings settings) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateUserSettings(sponsorId, userId, settings)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_USERS, userId, UserViewModel.class));
                    }
                });
    }

    /**
     * Time-zone updates touch no cache and are not retried on 401 or 403.
     */
    public Observable<Response<ResponseBody>> updatePatientTimeZone(final String sponsorId, final String patientId, final TimeZoneBindingModel timeZoneBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatientTimeZone(sponsorId, patientId, timeZoneBindingModel);
                    }
                });
    }

    /**
     * User variant of updatePatientTimeZone; sponsorId and userId are passed through unchanged.
     */
    public Observable<Response<ResponseBody>> updateUserTimeZone(final String sponsorId, final String userId, final TimeZoneBindingModel timeZoneBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateUserTimeZone(sponsorId, userId, timeZoneBindingModel);
                    }
                });
    }

    /**
     * Uses the token-less service, so it works before login; the address is wrapped in a
     * PasswordResetViewModel as the request body.
     */
    public Observable<Response<ResponseBody>> resetPassword(final String emailAddress) {
        return getPatientIOService(true)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        PasswordResetViewModel resetViewModel = new PasswordResetViewModel();
                        resetViewModel.setEmail(emailAddress);
                        return patientIOService.resetPassword(resetViewModel);
                    }
                });
    }

    /**
     * Uploads a multipart photo and invalidates the patient's cached record once the upload
     * completes, since that record may carry the old picture.
     */
    public Observable<SimpleImageReadModel> setPatientPhoto(final String patientId, final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<SimpleImageReadModel>>() {
                    @Override
                    public Observable<SimpleImageReadModel> call(PatientIOService patientIOService) {
                        return patientIOService.setPatientPhoto(patientId, body)
                                .compose(Session.this.<SimpleImageReadModel>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                    }
                });
    }

    /**
     * User photo upload without a sponsor id; invalidates CACHE_USERS under userId on completion.
     */
    public Observable<SimpleImageReadModel> setUserPhoto(final String userId, final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<SimpleImageReadModel>>() {
                    @Override
                    public Observable<SimpleImageReadModel> call(PatientIOService patientIOService) {
                        return patientIOService.setUserPhoto(userId, body)
                                .compose(Session.this.<SimpleImageReadModel>dressWithCacheInvalidator(CACHE_USERS, userId, UserViewModel.class));
                    }
                });
    }

    /**
     * Sponsor-scoped overload of setUserPhoto, invalidating the same CACHE_USERS entry.
     */
    public Observable<SimpleImageReadModel> setUserPhoto(final String sponsorId, final String userId, final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<SimpleImageReadModel>>() {
                    @Override
                    public Observable<SimpleImageReadModel> call(PatientIOService patientIOService) {
                        return patientIOService.setUserPhoto(sponsorId, userId, body)
                                .compose(Session.this.<SimpleImageReadModel>dressWithCacheInvalidator(CACHE_USERS, userId, UserViewModel.class));
                    }
                });
    }

    /**
     * Deletes the patient photo and invalidates the patient's cached record on completion.
     */
    public Observable<Response<ResponseBody>> deletePatientPhoto(final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.deletePatientPhoto(patientId)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                    }
                });
    }

    /**
     * Sponsor-scoped user photo deletion; the cache entry under userId is deleted only after
     * success.
     */
    public Observable<Response<ResponseBody>> deleteUserPhoto(final String sponsorId, final String userId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                             @Override
                             public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                                 return patientIOService.deleteUserPhoto(sponsorId, userId)
                                         .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_USERS, userId, UserViewModel.class));
                             }
                         }
                );
    }

    /**
     * User photo deletion without a sponsor id; same invalidation as the sponsor-scoped overload.
     */
    public Observable<Response<ResponseBody>> deleteUserPhoto(final String userId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                             @Override
                             public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                                 return patientIOService.deleteUserPhoto(userId)
                                         .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_USERS, userId, UserViewModel.class));
                             }
                         }
                );
    }

    /**
     * Invalidates the patient's cached record and the schedule entry for today's one-day range,
     * start and end both LocalDate.now() evaluated when the service arrives; schedules cached
     * under any other range keep their old copy.
     */
    public Observable<Response<ResponseBody>> createPatientAppointment(final String patientId, final AppointmentCreateBindingModel data) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.createPatientAppointment(patientId, data)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class))
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_SCHEDULE, generateScheduleDayKey(patientId, LocalDate.now(), LocalDate.now()), ScheduleViewModel.class))
                                ;
                    }
                });
    }

    /**
     * Appointment update invalidates only the patient's cached record, not any cached schedule.
     */
    public Observable<Response<ResponseBody>> updatePatientAppointment(final String patientId, final AppointmentUpdateBindingModel data) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                             @Override
                             public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                                 return patientIOService.updatePatientAppointment(patientId, data)
                                         .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                             }
                         }
                );
    }

    /**
     * Deletes an appointment identified by the date-time string as given, with no formatting here,
     * then invalidates the patient's cached record.
     */
    public Observable<Response<ResponseBody>> deletePatientAppointment(final String patientId, final String sponsorId, final String appointmentDateTime) {

        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                             @Override
                             public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                                 return patientIOService.deletePatientAppointment(patientId, sponsorId, appointmentDateTime)
                                         .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                             }
                         }
                );
    }

    /**
     * Creates a care plan and caches the result under sponsorId_patientId in CACHE_CAREPLAN, the
     * cache fetchCarePlan fills under sponsorId_carePlanId. Because the cacher and the read
     * recoverers wrap this creating call, a network failure can be answered with a plan stored
     * earlier for this patient, and a 401 or 403 resends the request after a token refresh.
     */
    public Observable<CarePlan> createPatientCarePlan(final String sponsorId, final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<CarePlan>>() {
                    @Override
                    public Observable<CarePlan> call(PatientIOService patientIOService) {
                        return patientIOService.createPatientCarePlan(sponsorId, patientId)
                                .compose(Session.this.<CarePlanViewModel>dressWithFakeNetworkError())
                                .compose(Session.this.<CarePlanViewModel>dressWithCacher(CACHE_CAREPLAN, generatePatientCarePlanKey(sponsorId, patientId), CarePlanViewModel.class))
                                .map(new Func1<CarePlanViewModel, CarePlan>() {
                                    @Override
                                    public CarePlan call(CarePlanViewModel carePlanViewModel) {
                                        return carePlanViewModel.generateCarePlan();
                                    }
                                })
                                ;
                    }
                })
                .compose(Session.this.<CarePlan>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Sponsor "s1" and patient "p9" give "s1_p9".
     */
    private String generatePatientCarePlanKey(String sponsorId, String patientId) {
        return sponsorId + "_" + patientId;
    }

    /**
     * Sends the schedule list and converts the returned array element by element. Not cached, but
     * the read recoverers apply, so a 401 or 403 resends the creation request after one token
     * refresh.
     */
    public Observable<List<TaskSchedule>> createTaskSchedule(final String sponsorId, final String carePlanId, final List<TaskScheduleBindingModel> data) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<TaskSchedule>>>() {
                    @Override
                    public Observable<List<TaskSchedule>> call(PatientIOService patientIOService) {
                        return patientIOService.createTaskSchedule(sponsorId, carePlanId, data)
                                .flatMap(new Func1<TaskScheduleViewModel[], Observable<TaskScheduleViewModel>>() {
                                    @Override
                                    public Observable<TaskScheduleViewModel> call(TaskScheduleViewModel[] taskScheduleViewModels) {
                                        return Observable.from(taskScheduleViewModels);
                                    }
                                })
                                .map(new Func1<TaskScheduleViewModel, TaskSchedule>() {
                                    @Override
                                    public TaskSchedule call(TaskScheduleViewModel taskScheduleViewModel) {
                                        return taskScheduleViewModel.createTaskSchedule();
                                    }
                                })
                                .toList()
                        ;
                    }
                })
                .compose(Session.this.<List<TaskSchedule>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Invalidates CACHE_TASK_SCHEDULES under the task schedule id once the delete completes;
     * failures keep the entry.
     */
    public Observable<Response<ResponseBody>> deleteTaskSchedule(final String sponsorId, final String carePlanId, final String taskScheduleId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                             @Override
                             public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                                 return patientIOService.deleteTaskSchedule(sponsorId, carePlanId, taskScheduleId)
                                         .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_TASK_SCHEDULES, taskScheduleId, TaskScheduleViewModel.class));
                             }
                         }

                )
                ;
    }

    /**
     * Schedule update invalidates the patient's cached record on completion, not the
     * CACHE_SCHEDULE entries.
     */
    public Observable<Response<ResponseBody>> updatePatientSchedule(final String sponsorId, final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatientSchedule(sponsorId, patientId)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class));
                    }
                });
    }

    /**
     * Lists all care plans for a patient; not cached, each view model converted with
     * generateCarePlan.
     */
    public Observable<List<CarePlan>> fetchPatientCarePlans(final String sponsorId, final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<CarePlan>>>() {
                    @Override
                    public Observable<List<CarePlan>> call(PatientIOService patientIOService) {
                        return patientIOService.getPatientCarePlans(sponsorId, patientId)
                                .flatMap(new Func1<CarePlanViewModel[], Observable<CarePlanViewModel>>() {
                                    @Override
                                    public Observable<CarePlanViewModel> call(CarePlanViewModel[] carePlanViewModels) {
                                        return Observable.from(carePlanViewModels);
                                    }
                                })
                                .map(new Func1<CarePlanViewModel, CarePlan>() {
                                    @Override
                                    public CarePlan call(CarePlanViewModel carePlanViewModel) {
                                        return carePlanViewModel.generateCarePlan();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<CarePlan>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Single care plan, cached in CACHE_CAREPLAN under sponsorId_carePlanId, so callers may get
     * the stored plan first and then the fresh one.
     */
    public Observable<CarePlan> fetchCarePlan(final String sponsorId, final String carePlanId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<CarePlan>>() {
                             @Override
                             public Observable<CarePlan> call(PatientIOService patientIOService) {
                                 return patientIOService.getCarePlan(sponsorId, carePlanId)
                                         .compose(Session.this.<CarePlanViewModel>dressWithFakeNetworkError())
                                         .compose(Session.this.<CarePlanViewModel>dressWithCacher(CACHE_CAREPLAN, generateCarePlanKey(sponsorId, carePlanId), CarePlanViewModel.class))
                                         .map(new Func1<CarePlanViewModel, CarePlan>() {
                                             @Override
                                             public CarePlan call(CarePlanViewModel carePlanViewModel) {
                                                 return carePlanViewModel.generateCarePlan();
                                             }
                                         })
                                         ;
                             }
                         }

                )
                .compose(Session.this.<CarePlan>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Sponsor "s1" and care plan "c4" give "s1_c4"; same format as generatePatientCarePlanKey
     * within the same cache.
     */
    private String generateCarePlanKey(String sponsorId, String carePlanId) {
        return sponsorId + "_" + carePlanId;
    }

    /**
     * Tasks that can be scheduled for the patient; flattened, converted and listed, without
     * caching.
     */
    public Observable<List<Task>> fetchPatientSchedulableTasks(final String sponsorId, final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<Task>>>() {
                    @Override
                    public Observable<List<Task>> call(PatientIOService patientIOService) {
                        return patientIOService.getPatientSchedulableTasks(sponsorId, patientId)
                                .flatMap(new Func1<TaskViewModel[], Observable<TaskViewModel>>() {
                                    @Override
                                    public Observable<TaskViewModel> call(TaskViewModel[] taskViewModels) {
                                        return Observable.from(taskViewModels);
                                    }
                                })
                                .map(new Func1<TaskViewModel, Task>() {
                                    @Override
                                    public Task call(TaskViewModel taskViewModel) {
                                        return taskViewModel.createTask();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<Task>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Fetches a schedule for a date range and caches it under generateScheduleDayKey, the key
     * updateTaskResult and createPatientAppointment delete for the one-day ranges they affect.
     */
    public Observable<Schedule> fetchPatientSchedule(final String patientId, final LocalDate startDate, final LocalDate endDate) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Schedule>>() {
                             @Override
                             public Observable<Schedule> call(PatientIOService patientIOService) {
                                 return patientIOService.getPatientSchedule(patientId, formatLocalDateForTasks(startDate), formatLocalDateForTasks(endDate))
                                         .compose(Session.this.<ScheduleViewModel>dressWithFakeNetworkError())
                                         .compose(Session.this.<ScheduleViewModel>dressWithCacher(CACHE_SCHEDULE, generateScheduleDayKey(patientId, startDate, endDate), ScheduleViewModel.class))
                                         .map(new Func1<ScheduleViewModel, Schedule>() {
                                             @Override
                                             public Schedule call(ScheduleViewModel scheduleViewModel) {
                                                 return scheduleViewModel.createSchedule();
                                             }
                                         })
                                         ;
                             }
                         }

                )
                .compose(Session.this.<Schedule>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Invalidates only the schedule cached for dayOfCare as a one-day range; a schedule cached for
     * a wider range that contains the day keeps its old copy. dayOfCare goes to the service as a
     * LocalDate, not through formatLocalDateForTasks.
     */
    public Observable<Response<ResponseBody>> updateTaskResult(final String patientId, final LocalDate dayOfCare, final String scheduledTaskId, final MeasurementBindingModel model) {

        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateTaskResult(patientId, dayOfCare, scheduledTaskId, model)
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_SCHEDULE, generateScheduleDayKey(patientId, dayOfCare, dayOfCare), ScheduleViewModel.class));
                    }
                });
    }

    /**
     * Key is patientId, start and end joined by underscores, each date as two-digit year, month
     * and day; a one-day range for patient "p9" gives "p9_" followed by the same six-digit date
     * twice, so every distinct range gets its own entry.
     */
    private String generateScheduleDayKey(String patientId, LocalDate startDate, LocalDate endDate) {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyMMdd");
        String key = patientId + "_" + startDate.toString(format) + "_" + endDate.toString(format);
        return key;
    }

    /**
     * Completed tasks for a patient; not cached, converted into a list.
     */
    public Observable<List<Task>> fetchPatientCompletedTasks(final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<Task>>>() {
                    @Override
                    public Observable<List<Task>> call(PatientIOService patientIOService) {
                        return patientIOService.getPatientCompletedTasks(patientId)
                                .flatMap(new Func1<TaskViewModel[], Observable<TaskViewModel>>() {
                                    @Override
                                    public Observable<TaskViewModel> call(TaskViewModel[] taskViewModels) {
                                        return Observable.from(taskViewModels);
                                    }
                                })
                                .map(new Func1<TaskViewModel, Task>() {
                                    @Override
                                    public Task call(TaskViewModel taskViewModel) {
                                        return taskViewModel.createTask();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<Task>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Reads the version map from the content system and emits the inner map under "android"; when
     * that key is absent the emitted value is null rather than an error.
     */
    public Observable<HashMap<String, String>> fetchAppVersion() {
        return getContentSystemService()
                .flatMap(new Func1<ContentSystemService, Observable<HashMap<String, String>>>() {
                     @Override
                    public Observable<HashMap<String, String>> call(final ContentSystemService contentSystemService) {
                        return contentSystemService.getAppVersions()
                                .flatMap(new Func1<HashMap<String, HashMap<String, String>>, Observable<HashMap<String, String>>>() {
                                     @Override
                                    public Observable<HashMap<String, String>> call(final HashMap<String, HashMap<String, String>> versionMap) {
                                        return Observable.just(versionMap.get("android"));
                                    }
                                });
                    }
                })
                .compose(Session.this.<HashMap<String, String>>dressWithReadErrorRecoverers());
    }

    /**
     * Task outcomes over a date range and interval, cached under a key that includes all five
     * inputs, so changing any of them starts a separate cache entry.
     */
    public Observable<TaskOutcomesOverTime> fetchTaskOutcomesForTask(final String patientId,
                                                                     final String taskId,
                                                                     final LocalDate startDate,
                                                                     final LocalDate endDate,
                                                                     final String intervalType) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<TaskOutcomesOverTime>>() {
                    @Override
                    public Observable<TaskOutcomesOverTime> call(PatientIOService patientIOService) {
                        return patientIOService.getTaskOutcomesForTask(patientId, taskId, formatLocalDateForTasks(startDate), formatLocalDateForTasks(endDate), intervalType)
                                .compose(Session.this.<TaskOutcomesOverTimeModel>dressWithFakeNetworkError())
                                .compose(Session.this.<TaskOutcomesOverTimeModel>dressWithCacher(CACHE_TASKS,
                                        generateTaskOutcomePeriodKey(patientId, taskId, startDate, endDate, intervalType),
                                        TaskOutcomesOverTimeModel.class))
                                .flatMap(mTaskOutcomesOverTimeModelMapper);
                    }
                })
                .compose(Session.this.<TaskOutcomesOverTime>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Patient "p9", task "t3" give "p9_t3_", then the two six-digit dates separated by an
     * underscore, then "_" and the interval type as passed.
     */
    private String generateTaskOutcomePeriodKey(String patientId, String taskId, LocalDate startDate, LocalDate endDate, String intervalType) {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyMMdd");
        String key = patientId + "_" + taskId + "_" + startDate.toString(format) + "_" + endDate.toString(format) + "_" + intervalType;
        return key;
    }

    /**
     * Sponsor fetch cached under the sponsor id and converted by the shared
     * mSponsorViewModelMapper.
     */
    public Observable<Sponsor> fetchSponsor(final String sponsorId) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<Sponsor>>() {
                    @Override
                    public Observable<Sponsor> call(PatientIOService patientIOService) {
                        return patientIOService.getSponsor(sponsorId)
                                .compose(Session.this.<SponsorViewModel>dressWithFakeNetworkError())
                                .compose(Session.this.<SponsorViewModel>dressWithCacher(CACHE_SPONSORS, sponsorId, SponsorViewModel.class))
                                .flatMap(mSponsorViewModelMapper)
                                ;
                    }
                })
                .compose(Session.this.<Sponsor>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Sponsor lookup by authorization code; not cached, though the fake-error hook and the read
     * recoverers still apply.
     */
    public Observable<Sponsor> fetchSponsorForAuthorizationCode(final String authCode) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<Sponsor>>() {
                    @Override
                    public Observable<Sponsor> call(PatientIOService patientIOService) {
                        return patientIOService.getSponsorWithAuthorizationCode(authCode)
                                .compose(Session.this.<SponsorViewModel>dressWithFakeNetworkError())
                                .flatMap(mSponsorViewModelMapper)
                                ;
                    }
                })
                .compose(Session.this.<Sponsor>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Cached under the patient id as a raw array. switchMap keeps only the latest mapping when the
     * stored array is followed by the network one, and a null or empty array becomes an empty
     * list, so each emitted array produces exactly one list.
     */
    public Observable<List<CareCenterContentItem>> fetchCareCenterContentForPatient(final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<CareCenterContentItem>>>() {
                    @Override
                    public Observable<List<CareCenterContentItem>> call(PatientIOService patientIOService) {
                        return patientIOService.getCareCenterContent(patientId)
                                .compose(Session.this.<CareCenterContentItemReadModel[]>dressWithFakeNetworkError())
                                .compose(Session.this.<CareCenterContentItemReadModel[]>dressWithCacher(CACHE_CARECENTER_CONTENTS, patientId, CareCenterContentItemReadModel[].class))
                                .switchMap(new Func1<CareCenterContentItemReadModel[], Observable<List<CareCenterContentItem>>>() {
                                    @Override
                                    public Observable<List<CareCenterContentItem>> call(CareCenterContentItemReadModel[] contentItems) {
                                        return contentItems!=null && contentItems.length>0
                                                ? Observable.from(contentItems)
                                                .map(new Func1<CareCenterContentItemReadModel, CareCenterContentItem>() {
                                                    @Override
                                                    public CareCenterContentItem call(CareCenterContentItemReadModel careCenterContentItemReadModel) {
                                                        return careCenterContentItemReadModel.generateContentItem();
                                                    }
                                                })
                                                .toList()
                                                : Observable.just(new ArrayList<CareCenterContentItem>());
                                    }
                                })

                                ;
                    }
                })
                .compose(Session.this.<List<CareCenterContentItem>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Care team members for a sponsor organization; converted one by one into a list, without
     * caching.
     */
    public Observable<List<CareTeamMember>> fetchCareCenterTeamMembers(final String sponsorId, final String orgId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<CareTeamMember>>>() {
                    @Override
                    public Observable<List<CareTeamMember>> call(PatientIOService patientIOService) {
                        return patientIOService.getCareCenterCareTeam(sponsorId, orgId)
                                .flatMap(new Func1<CareTeamMemberViewModel[], Observable<CareTeamMemberViewModel>>() {
                                    @Override
                                    public Observable<CareTeamMemberViewModel> call(CareTeamMemberViewModel[] careTeamMemberViewModels) {
                                        return Observable.from(careTeamMemberViewModels);
                                    }
                                })
                                .map(new Func1<CareTeamMemberViewModel, CareTeamMember>() {
                                    @Override
                                    public CareTeamMember call(CareTeamMemberViewModel careTeamMemberViewModel) {
                                        return careTeamMemberViewModel.createCareTeamMember();
                                    }
                                })
                                .toList()
                                ;
                    }
                })
                .compose(Session.this.<List<CareTeamMember>>dressWithReadErrorRecoverers())
                ;
    }


    /**
     * One shared-care invitation by code, cached under that code so a network failure can return
     * the stored invitation.
     */
    public Observable<PendingSharedCareInvitation> fetchSharedCareInvitation(final String invitationCode) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<PendingSharedCareInvitation>>() {
                    @Override
                    public Observable<PendingSharedCareInvitation> call(PatientIOService patientIOService) {
                        return patientIOService.fetchSharedCareInvitation(invitationCode)
                                .compose(Session.this.<SharedCareInvitationViewModel>dressWithFakeNetworkError())
                                .compose(Session.this.<SharedCareInvitationViewModel>dressWithCacher(CACHE_SHAREDCARE_INVITATIONS, invitationCode, SharedCareInvitationViewModel.class))
                                .flatMap(new Func1<SharedCareInvitationViewModel, Observable<PendingSharedCareInvitation>>() {
                                    @Override
                                    public Observable<PendingSharedCareInvitation> call(SharedCareInvitationViewModel sharedCareInvitationViewModel) {
                                        return Observable.just(sharedCareInvitationViewModel.createPendingSharedCareInvitation());
                                    }
                                })
                                ;
                    }
                })
                .compose(Session.this.<PendingSharedCareInvitation>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Request errors left after the cache fallback become an empty array, and an empty response
     * becomes one too, so the caller gets a list even when the server fails; an HTTP 401 or 403
     * from this request therefore never reaches the recoverers below. Null array elements are
     * skipped during conversion.
     */
    public Observable<List<PendingSharedCareInvitation>> fetchSharedCareIncomingInvitations(final String patientId) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<List<PendingSharedCareInvitation>>>() {
                    @Override
                    public Observable<List<PendingSharedCareInvitation>> call(PatientIOService patientIOService) {
                        return patientIOService.fetchSharedCareIncomingInvitations( patientId )
                                .compose( Session.this.<SharedCareInvitationViewModel[]>dressWithFakeNetworkError())
                                .compose( Session.this.<SharedCareInvitationViewModel[]>dressWithCacher(CACHE_SHAREDCARE_INCOMING, patientId, SharedCareInvitationViewModel[].class))
                                .defaultIfEmpty(new SharedCareInvitationViewModel[0])
                                .onErrorReturn(new Func1<Throwable, SharedCareInvitationViewModel[]>() {
                                    @Override
                                    public SharedCareInvitationViewModel[] call(Throwable throwable) {
                                        return new SharedCareInvitationViewModel[0];
                                    }
                                })
                                .flatMap(new Func1<SharedCareInvitationViewModel[], Observable<List<PendingSharedCareInvitation>>>() {
                                    @Override
                                    public Observable<List<PendingSharedCareInvitation>> call(SharedCareInvitationViewModel[] sharedCareInvitationViewModels) {
                                        List<PendingSharedCareInvitation> pendingSharedCareInvitations = new ArrayList<PendingSharedCareInvitation>();
                                        for ( SharedCareInvitationViewModel model : sharedCareInvitationViewModels ) {
                                            if ( model != null) {
                                                pendingSharedCareInvitations.add(model.createPendingSharedCareInvitation());
                                            }
                                        }
                                        return Observable.just(pendingSharedCareInvitations);
                                    }
                                })
                                ;
                    }
                })
                .compose(Session.this.<List<PendingSharedCareInvitation>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Creates an outgoing invitation and returns the code model unconverted; no cache, no retry on
     * 401 or 403.
     */
    public Observable<SharedCareInvitationCodeViewModel> createSharedCareOutgoingInvitation (final String patientId, final SharedCareInvitationCreateBindingModel model) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<SharedCareInvitationCodeViewModel>>() {
                    @Override
                    public Observable<SharedCareInvitationCodeViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.createSharedCareOutgoingInvitation( patientId, model );
                    }
                });
    }

    /**
     * Converts the accepted invitation to a SharedCarePatient before the invalidator, so the
     * incoming-invitation cache for the patient is deleted only after both the request and the
     * conversion complete.
     */
    public Observable<SharedCarePatient> acceptSharedCareIncomingInvitation (final String patientId, final String invitationCode) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<SharedCarePatient>>() {
                    @Override
                    public Observable<SharedCarePatient> call(PatientIOService patientIOService) {
                        return patientIOService.acceptSharedCareIncomingInvitation( patientId, invitationCode )
                                .flatMap(new Func1<SharedCarePatientViewModel, Observable<SharedCarePatient>>() {
                                    @Override
                                    public Observable<SharedCarePatient> call(SharedCarePatientViewModel sharedCarePatientViewModel) {
                                        return Observable.just(sharedCarePatientViewModel.createSharedCarePatient());
                                    }
                                })
                                .compose(Session.this.<SharedCarePatient>dressWithCacheInvalidator(CACHE_SHAREDCARE_INCOMING, patientId, SharedCareInvitationViewModel[].class))
                                ;
                    }
                });
    }

    /**
     * Mirror of acceptSharedCareIncomingInvitation for declining; the same incoming-invitation
     * cache entry is deleted on completion.
     */
    public Observable<SharedCarePatient> declineSharedCareIncomingInvitation (final String patientId, final String invitationCode) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<SharedCarePatient>>() {
                    @Override
                    public Observable<SharedCarePatient> call(PatientIOService patientIOService) {
                        return patientIOService.declineSharedCareIncomingInvitation( patientId, invitationCode )
                                .flatMap(new Func1<SharedCarePatientViewModel, Observable<SharedCarePatient>>() {
                                    @Override
                                    public Observable<SharedCarePatient> call(SharedCarePatientViewModel sharedCarePatientViewModel) {
                                        return Observable.just(sharedCarePatientViewModel.createSharedCarePatient());
                                    }
                                })
                                .compose(Session.this.<SharedCarePatient>dressWithCacheInvalidator(CACHE_SHAREDCARE_INCOMING, patientId, SharedCareInvitationViewModel[].class))
                                ;
                    }
                });
    }

    /**
     * Revoking an outgoing invitation touches no cache and is not retried.
     */
    public Observable<Response<ResponseBody>> revokeSharedCareOutgoingInvitation (final String patientId, final String invitationCode) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.revokeSharedCareOutgoingInvitation( patientId, invitationCode );
                    }
                });
    }

    /**
     * Deletes an outgoing share and invalidates the patient's cached record on completion.
     */
    public Observable<Response<ResponseBody>> deleteSharedCareOutgoingInvitation(final String patientId, final String sharedCarePatientId) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.deleteSharedCareOutgoing( patientId, sharedCarePatientId )
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_PATIENTS, patientId, PatientViewModel.class))
                                ;
                    }
                });
    }

    /**
     * Deletes an incoming share and invalidates the patient's cached incoming-invitation list, the
     * entry fetchSharedCareIncomingInvitations fills.
     */
    public Observable<Response<ResponseBody>> deleteSharedCareIncomingInvitation(final String patientId, final String sharedCarePatientId) {
        return getPatientIOService(false)
                .flatMap( new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.deleteSharedCareIncoming( patientId, sharedCarePatientId )
                                .compose(Session.this.<Response<ResponseBody>>dressWithCacheInvalidator(CACHE_SHAREDCARE_INCOMING, patientId, SharedCareInvitationViewModel[].class))
                                ;
                    }
                });
    }

    /**
     * Conversation list for a patient; the bounds are converted to UTC strings, null bounds stay
     * null, and the result is not cached.
     */
    public Observable<ConversationCollection> getPatientConversations(final String patientId,
                                                               final String tags,
                                                               final LocalDateTime fromDateTime,
                                                               final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<ConversationCollection>>() {
                    @Override
                    public Observable<ConversationCollection> call(PatientIOService patientIOService) {
                        Observable<ConversationListViewModel> networkSource =
                                patientIOService.getPatientConversations(patientId, tags,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationListViewModel, Observable<ConversationCollection>>() {
                            @Override
                            public Observable<ConversationCollection> call(ConversationListViewModel conversationListViewModel) {
                                return Observable.just(conversationListViewModel.generateConversationCollection());
                            }
                        });
                    }
                })
                .compose(Session.this.<ConversationCollection>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * One patient-to-organization conversation over the given time window, converted with
     * generateConversation; read recoverers apply.
     */
    public Observable<Conversation> getPatientOrganizationConversation(final String patientId,
                                                                       final String sponsorId,
                                                                       final String orgId,
                                                                       final LocalDateTime fromDateTime,
                                                                       final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Conversation>>() {
                    @Override
                    public Observable<Conversation> call(PatientIOService patientIOService) {
                        Observable<ConversationViewModel> networkSource =
                                patientIOService.getPatientOrganizationConversation(patientId, sponsorId, orgId,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationViewModel, Observable<Conversation>>() {
                            @Override
                            public Observable<Conversation> call(ConversationViewModel conversationViewModel) {
                                return Observable.just(conversationViewModel.generateConversation());
                            }
                        });
                    }
                })
                .compose(Session.this.<Conversation>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * One patient-to-user conversation; same UTC formatting of bounds as the other conversation
     * reads.
     */
    public Observable<Conversation> getPatientUserConversation(final String patientId,
                                                               final String sponsorId,
                                                               final String userId,
                                                               final LocalDateTime fromDateTime,
                                                               final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Conversation>>() {
                    @Override
                    public Observable<Conversation> call(PatientIOService patientIOService) {
                        Observable<ConversationViewModel> networkSource =
                                patientIOService.getPatientUserConversation(patientId, sponsorId, userId,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationViewModel, Observable<Conversation>>() {
                            @Override
                            public Observable<Conversation> call(ConversationViewModel conversationViewModel) {
                                return Observable.just(conversationViewModel.generateConversation());
                            }
                        });
                    }
                })
                .compose(Session.this.<Conversation>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Updates the state of a patient-to-organization conversation; no cache and no retry.
     */
    public Observable<Response<ResponseBody>> updatePatientOrganizationConversation(final String patientId,
                                                                                    final String sponsorId,
                                                                                    final String orgId,
                                                                                    final ConversationUpdateBindingModel bindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatientToOrganizationConversationState(patientId, sponsorId, orgId, bindingModel);
                    }
                });
    }

    /**
     * Updates the state of a patient-to-user conversation; the binding model is sent unchanged.
     */
    public Observable<Response<ResponseBody>> updatePatientUserConversation(final String patientId,
                                                                            final String sponsorId,
                                                                            final String userId,
                                                                            final ConversationUpdateBindingModel bindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updatePatientToUserConversationState(patientId, sponsorId, userId, bindingModel);
                    }
                });
    }

    /**
     * Sends a multipart message, text part and attachment part, from patient to organization; not
     * retried on 401 or 403.
     */
    public Observable<MessageSentViewModel> sendPatientMessageToOrganization(final String patientId,
                                                                             final String sponsorId,
                                                                             final String orgId,
                                                                             final RequestBody msg,
                                                                             final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<MessageSentViewModel>>() {
                    @Override
                    public Observable<MessageSentViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.sendPatientMessageToOrganization(patientId, sponsorId, orgId, msg, body);
                    }
                });
    }

    /**
     * Patient-to-user message send; same multipart form as sendPatientMessageToOrganization.
     */
    public Observable<MessageSentViewModel> sendPatientMessageToUser(final String patientId,
                                                                     final String sponsorId,
                                                                     final String userId,
                                                                     final RequestBody msg,
                                                                     final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<MessageSentViewModel>>() {
                    @Override
                    public Observable<MessageSentViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.sendPatientMessageToUser(patientId, sponsorId, userId, msg, body);
                    }
                });
    }

    /**
     * Builds the party list with a plain loop over getParties(), converting each view model, so
     * the list keeps the server's order.
     */
    public Observable<List<MessagingParty>> getPatientMessagingParties(final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<MessagingParty>>>() {
                    @Override
                    public Observable<List<MessagingParty>> call(PatientIOService patientIOService) {
                        Observable<MessagingPartyListViewModel> networkSource =
                                patientIOService.getPatientMessagingParties(patientId);
                        return networkSource
                                .flatMap(new Func1<MessagingPartyListViewModel, Observable<List<MessagingParty>>>() {
                            @Override
                            public Observable<List<MessagingParty>> call(MessagingPartyListViewModel messagingPartyListViewModel) {
                                List<MessagingParty> partyList = new ArrayList<MessagingParty>();
                                for ( MessagingPartyViewModel viewModel : messagingPartyListViewModel.getParties() ) {
                                    partyList.add(viewModel.createMessagingParty());
                                }
                                return Observable.just(partyList);
                            }
                        });
                    }
                })
                .compose(Session.this.<List<MessagingParty>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Conversation list for a sponsor user, with optional tags and UTC-formatted bounds.
     */
    public Observable<ConversationCollection> getUserConversations(final String sponsorId,
                                                                   final String userId,
                                                                   final String tags,
                                                                   final LocalDateTime fromDateTime,
                                                                   final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<ConversationCollection>>() {
                    @Override
                    public Observable<ConversationCollection> call(PatientIOService patientIOService) {
                        Observable<ConversationListViewModel> networkSource =
                                patientIOService.getUserConversations(sponsorId, userId, tags,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationListViewModel, Observable<ConversationCollection>>() {
                            @Override
                            public Observable<ConversationCollection> call(ConversationListViewModel conversationListViewModel) {
                                return Observable.just(conversationListViewModel.generateConversationCollection());
                            }
                        });
                    }
                })
                .compose(Session.this.<ConversationCollection>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * One user-to-patient conversation over the given window.
     */
    public Observable<Conversation> getUserPatientConversation(final String sponsorId,
                                                               final String userId,
                                                               final String patientId,
                                                               final LocalDateTime fromDateTime,
                                                               final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Conversation>>() {
                    @Override
                    public Observable<Conversation> call(PatientIOService patientIOService) {
                        Observable<ConversationViewModel> networkSource =
                                patientIOService.getUserPatientConversation(sponsorId, userId, patientId,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationViewModel, Observable<Conversation>>() {
                                    @Override
                                    public Observable<Conversation> call(ConversationViewModel conversationViewModel) {
                                        return Observable.just(conversationViewModel.generateConversation());
                                    }
                                });
                    }
                })
                .compose(Session.this.<Conversation>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Updates the state of a user-to-patient conversation; no retry.
     */
    public Observable<Response<ResponseBody>> updateUserPatientConversation(final String sponsorId,
                                                                            final String userId,
                                                                            final String patientId,
                                                                            final ConversationUpdateBindingModel bindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateUserToPatientConversationState(sponsorId, userId, patientId, bindingModel);
                    }
                });
    }

    /**
     * User-to-patient message send, multipart, not retried.
     */
    public Observable<MessageSentViewModel> sendUserMessageToPatient(final String sponsorId,
                                                                     final String userId,
                                                                     final String patientId,
                                                                     final RequestBody msg,
                                                                     final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<MessageSentViewModel>>() {
                    @Override
                    public Observable<MessageSentViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.sendUserMessageToPatient(sponsorId, userId, patientId, msg, body);
                    }
                });
    }

    /**
     * Messaging parties for a sponsor user, built with the same loop as
     * getPatientMessagingParties.
     */
    public Observable<List<MessagingParty>> getUserMessagingParties(final String sponsorId,
                                                                    final String userId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<MessagingParty>>>() {
                    @Override
                    public Observable<List<MessagingParty>> call(PatientIOService patientIOService) {
                        Observable<MessagingPartyListViewModel> networkSource =
                                patientIOService.getUserMessagingParties(sponsorId, userId);
                        return networkSource
                                .flatMap(new Func1<MessagingPartyListViewModel, Observable<List<MessagingParty>>>() {
                                    @Override
                                    public Observable<List<MessagingParty>> call(MessagingPartyListViewModel messagingPartyListViewModel) {
                                        List<MessagingParty> partyList = new ArrayList<MessagingParty>();
                                        for ( MessagingPartyViewModel viewModel : messagingPartyListViewModel.getParties() ) {
                                            partyList.add(viewModel.createMessagingParty());
                                        }
                                        return Observable.just(partyList);
                                    }
                                });
                    }
                })
                .compose(Session.this.<List<MessagingParty>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Conversation list for an organization, with optional tags and UTC-formatted bounds.
     */
    public Observable<ConversationCollection> getOrganizationConversations(final String sponsorId,
                                                                           final String organizationId,
                                                                           final String tags,
                                                                           final LocalDateTime fromDateTime,
                                                                           final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<ConversationCollection>>() {
                    @Override
                    public Observable<ConversationCollection> call(PatientIOService patientIOService) {
                        Observable<ConversationListViewModel> networkSource =
                                patientIOService.getOrganizationConversations(sponsorId, organizationId, tags,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationListViewModel, Observable<ConversationCollection>>() {
                                    @Override
                                    public Observable<ConversationCollection> call(ConversationListViewModel conversationListViewModel) {
                                        return Observable.just(conversationListViewModel.generateConversationCollection());
                                    }
                                });
                    }
                })
                .compose(Session.this.<ConversationCollection>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * One organization-to-patient conversation over the given window.
     */
    public Observable<Conversation> getOrganizationPatientConversation(final String sponsorId,
                                                                       final String orgId,
                                                                       final String patientId,
                                                                       final LocalDateTime fromDateTime,
                                                                       final LocalDateTime toDateTime) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Conversation>>() {
                    @Override
                    public Observable<Conversation> call(PatientIOService patientIOService) {
                        Observable<ConversationViewModel> networkSource =
                                patientIOService.getOrganizationPatientConversation(sponsorId, orgId, patientId,
                                        formatLocalDateTimeForConversationQuery(fromDateTime),
                                        formatLocalDateTimeForConversationQuery(toDateTime));
                        return networkSource
                                .flatMap(new Func1<ConversationViewModel, Observable<Conversation>>() {
                                    @Override
                                    public Observable<Conversation> call(ConversationViewModel conversationViewModel) {
                                        return Observable.just(conversationViewModel.generateConversation());
                                    }
                                });
                    }
                })
                .compose(Session.this.<Conversation>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Updates the state of an organization-to-patient conversation; no retry.
     */
    public Observable<Response<ResponseBody>> updateOrganizationPatientConversation(final String sponsorId,
                                                                                    final String orgId,
                                                                                    final String patientId,
                                                                                    final ConversationUpdateBindingModel bindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.updateOrganizationToPatientConversationState(sponsorId, orgId, patientId, bindingModel);
                    }
                });
    }

    /**
     * Organization-to-patient message send, multipart, not retried.
     */
    public Observable<MessageSentViewModel> sendOrganizationMessageToPatient(final String sponsorId,
                                                                             final String orgId,
                                                                             final String patientId,
                                                                             final RequestBody msg,
                                                                             final MultipartBody.Part body) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<MessageSentViewModel>>() {
                    @Override
                    public Observable<MessageSentViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.sendOrganizationMessageToPatient(sponsorId, orgId, patientId, msg, body);
                    }
                });
    }

    /**
     * Messaging parties for an organization, in server order.
     */
    public Observable<List<MessagingParty>> getOrganizationMessagingParties(final String sponsorId,
                                                                             final String orgId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<List<MessagingParty>>>() {
                    @Override
                    public Observable<List<MessagingParty>> call(PatientIOService patientIOService) {
                        Observable<MessagingPartyListViewModel> networkSource =
                                patientIOService.getOrganizationMessagingParties(sponsorId, orgId);
                        return networkSource
                                .flatMap(new Func1<MessagingPartyListViewModel, Observable<List<MessagingParty>>>() {
                                    @Override
                                    public Observable<List<MessagingParty>> call(MessagingPartyListViewModel messagingPartyListViewModel) {
                                        List<MessagingParty> partyList = new ArrayList<MessagingParty>();
                                        for ( MessagingPartyViewModel viewModel : messagingPartyListViewModel.getParties() ) {
                                            partyList.add(viewModel.createMessagingParty());
                                        }
                                        return Observable.just(partyList);
                                    }
                                });
                    }
                })
                .compose(Session.this.<List<MessagingParty>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Sponsor-wide conversation metadata mapped with map rather than flatMap, one domain object
     * per response.
     */
    public Observable<SponsorConversationMetaData> getSponsorConversationMetaData(final String sponsorId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<SponsorConversationMetaData>>() {
                    @Override
                    public Observable<SponsorConversationMetaData> call(PatientIOService patientIOService) {
                        Observable<ConversationMetaData> networkSource =
                                patientIOService.getSponsorConversationMetadata(sponsorId);
                        return networkSource
                                .map(new Func1<ConversationMetaData, SponsorConversationMetaData>() {
                                    @Override
                                    public SponsorConversationMetaData call(ConversationMetaData conversationMetaData) {
                                        return conversationMetaData.createSponsorConversationMetaData();
                                    }
                                });
                    }
                })
                .compose(Session.this.<SponsorConversationMetaData>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Patient profile converted with createProfile; not cached.
     */
    public Observable<PatientProfile> fetchPatientProfile(final String sponsorId, final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<PatientProfile>>() {
                    @Override
                    public Observable<PatientProfile> call(PatientIOService patientIOService) {
                        Observable<PatientProfileModel> networkSource =
                                patientIOService.getPatientProfile(sponsorId, patientId);
                        return networkSource
                                .flatMap(new Func1<PatientProfileModel, Observable<PatientProfile>>() {
                                    @Override
                                    public Observable<PatientProfile> call(PatientProfileModel patientProfileModel) {
                                        return Observable.just(patientProfileModel.createProfile());
                                    }
                                });
                    }
                })
                .compose(Session.this.<PatientProfile>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Any error from the time-card request becomes an empty list, so an empty result may also mean
     * the request failed; only errors raised outside that request reach the recoverers.
     */
    public Observable<List<TimeCard>> fetchUserPatientTimeCard(final String sponsorId,
                                                               final String userId,
                                                               final String patientId) {
        return getPatientIOService(false)
            .flatMap(new Func1<PatientIOService, Observable<List<TimeCard>>>() {
                @Override
                public Observable<List<TimeCard>> call(PatientIOService patientIOService) {
                    Observable<UserPatientTimeCardViewModel> networkSource =
                            patientIOService.getUserPatientTimeCard(sponsorId, userId, patientId);
                    return networkSource
                            .flatMap(new Func1<UserPatientTimeCardViewModel, Observable<List<TimeCard>>>() {
                                @Override
                                public Observable<List<TimeCard>> call(UserPatientTimeCardViewModel userPatientTimeCardViewModel) {
                                    return Observable.just(userPatientTimeCardViewModel.generateTimeCardList());
                                }
                            })
                            .onErrorReturn(new Func1<Throwable, List<TimeCard>>() {
                                @Override
                                public List<TimeCard> call(Throwable throwable) {
                                    return new ArrayList<TimeCard>();
                                }
                            });
                }
            })
            .compose(Session.this.<List<TimeCard>>dressWithReadErrorRecoverers())
            ;
    }

    /**
     * Same empty-list-on-error handling as fetchUserPatientTimeCard, for all of a patient's time
     * cards.
     */
    public Observable<List<TimeCard>> fetchPatientTimeCard(final String sponsorId,
                                                               final String patientId) {
        return getPatientIOService(false)
            .flatMap(new Func1<PatientIOService, Observable<List<TimeCard>>>() {
                @Override
                public Observable<List<TimeCard>> call(PatientIOService patientIOService) {
                    Observable<PatientTimeCardViewModel> networkSource =
                            patientIOService.getPatientTimeCard(sponsorId, patientId);
                    return networkSource
                            .flatMap(new Func1<PatientTimeCardViewModel, Observable<List<TimeCard>>>() {
                                @Override
                                public Observable<List<TimeCard>> call(PatientTimeCardViewModel patientTimeCardViewModel) {
                                    return Observable.just(patientTimeCardViewModel.generateTimeCardList());
                                }
                            })
                            .onErrorReturn(new Func1<Throwable, List<TimeCard>>() {
                                @Override
                                public List<TimeCard> call(Throwable throwable) {
                                    return new ArrayList<TimeCard>();
                                }
                            });
                }
            })
                .compose(Session.this.<List<TimeCard>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * A null record completes the stream with no item instead of emitting null, so callers must
     * handle an empty result as no current time card.
     */
    public Observable<TimeCard> fetchCurrentTimeCard(final String sponsorId,
                                                     final String userId,
                                                     final String patientId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<TimeCard>>() {
                    @Override
                    public Observable<TimeCard> call(PatientIOService patientIOService) {
                        Observable<TimeCardRecordViewModel> networkSource =
                                patientIOService.getCurrentTimeCard(sponsorId, userId, patientId);
                        return networkSource
                                .flatMap(new Func1<TimeCardRecordViewModel, Observable<TimeCard>>() {
                                    @Override
                                    public Observable<TimeCard> call(TimeCardRecordViewModel timeCardRecordViewModel) {
                                        return (timeCardRecordViewModel != null)
                                                ? Observable.just(timeCardRecordViewModel.createTimeCard())
                                                : Observable.<TimeCard>empty();
                                    }
                                });
                    }
                })
                .compose(Session.this.<TimeCard>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Sends a time-card action and returns the server's response model unconverted; no retry.
     */
    public Observable<TimeCardUpdateResponse> updateCurrentTimeCard(final String sponsorId,
                                                                    final String userId,
                                                                    final CurrentTimeCardActionBindingModel bindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<TimeCardUpdateResponse>>() {
                    @Override
                    public Observable<TimeCardUpdateResponse> call(PatientIOService patientIOService) {
                        return patientIOService.updateCurrentTimeCard(sponsorId, userId, bindingModel);
                    }
                });
    }

    /**
     * Token-less eligibility check; the date of birth is formatted as yyyy-MM-dd and the raw
     * Retrofit response is returned to the caller.
     */
    public Observable<Response<ResponseBody>> isPatientActivatable(final String sponsorPatientId, final LocalDate dateOfBirth) {
        return getPatientIOService(true)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd");
                        return patientIOService.patientIsActivatable(sponsorPatientId, dateOfBirth.toString(format));
                    }
                });
    }

    /**
     * Token-less activation; unlike isPatientActivatable, the date of birth is put into the
     * binding model as a LocalDate, and the password travels in the request body.
     */
    public Observable<Response<ResponseBody>> activatePatient(final String sponsorPatientId, final LocalDate dateOfBirth, final String emailAddress, final String password) {
        return getPatientIOService(true)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        ActivatePatientDobSponsorPatientIdBindingModel bindingModel = new ActivatePatientDobSponsorPatientIdBindingModel();
                        bindingModel.setSponsorPatientId(sponsorPatientId);
                        bindingModel.setDateOfBirth(dateOfBirth);
                        bindingModel.setEmailAddress(emailAddress);
                        bindingModel.setPassword(password);
                        return patientIOService.activateWithSponsorPatientIdAndDob(bindingModel);
                    }
                });
    }

    /**
     * Creates a patient invitation and returns the code model; no cache, no retry.
     */
    public Observable<InvitationCodeViewModel> invitePatient(final String sponsorId, final PatientInvitationCreateBindingModel patientCreateBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<InvitationCodeViewModel>>() {
                    @Override
                    public Observable<InvitationCodeViewModel> call(PatientIOService patientIOService) {
                        return patientIOService.invitePatient(sponsorId, patientCreateBindingModel);
                    }
                });
    }

    /**
     * Starts a video call for a sponsor and returns the call model from the server.
     */
    public Observable<VideoCallModel> createVideoCall(final String sponsorId, final VideoCallBindingModel videoCallBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<VideoCallModel>>() {
                    @Override
                    public Observable<VideoCallModel> call(PatientIOService patientIOService) {
                        return patientIOService.createVideoCall(sponsorId, videoCallBindingModel);
                    }
                });
    }

    /**
     * Accepts the call identified by roomId; no retry on 401 or 403.
     */
    public Observable<VideoCallModel> acceptVideoCall(final String sponsorId, final String roomId) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<VideoCallModel>>() {
                    @Override
                    public Observable<VideoCallModel> call(PatientIOService patientIOService) {
                        return patientIOService.acceptVideoCall(sponsorId, roomId);
                    }
                });
    }

    /**
     * Ends the call with the given end model; the raw response is returned.
     */
    public Observable<Response<ResponseBody>> endVideoCall(final String sponsorId, final String roomId, final VideoCallEndBindingModel videoCallEndBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                        return patientIOService.endVideoCall(sponsorId, roomId, videoCallEndBindingModel);
                    }
                });
    }

    /**
     * Though it sends data, this call uses the read recoverers, so a 401 or 403 resends the beacon
     * record after one forced token refresh.
     */
    public Observable<Response<ResponseBody>> recordBeaconType(final RecordBeaconBindingModel recordBeaconBindingModel) {
        return getPatientIOService(false)
                .flatMap(new Func1<PatientIOService, Observable<Response<ResponseBody>>>() {
                             @Override
                             public Observable<Response<ResponseBody>> call(PatientIOService patientIOService) {
                                 return patientIOService.recordBeaconType(recordBeaconBindingModel);
                             }
                         }
                )
                .compose(Session.this.<Response<ResponseBody>>dressWithReadErrorRecoverers())
                ;
    }

    /**
     * Chains two retryWhen handlers, one for 401 and one for 403. The handlers are created when
     * the transformer is applied, so each returned observable gets at most one forced refresh per
     * code; a second matching error, or any other error, ends the stream. A 403 passes the 401
     * handler as an error and is then caught by the 403 handler.
     */
    private <T> Observable.Transformer<T, T> dressWithReadErrorRecoverers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable
                    .retryWhen(new ErrorRecovererHttpCode(401)) // Unauthorized, get new token
                    .retryWhen(new ErrorRecovererHttpCode(403)) // Forbidden, get new token
                ;
            }
        };
    }

    /**
     * Prepends the fake-error observable, which either errors before the real source is subscribed
     * or completes with no items and leaves the stream unchanged. The check runs on every
     * subscription, so a limited count drops once per subscription, retries included.
     */
    private <T> Observable.Transformer<T, T> dressWithFakeNetworkError() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.startWith(getFakeErrorObservable());
            }
        };
    }

    /**
     * Order matters: doOnNext sits before startWith, so only network values are saved and the
     * prepended stored value is not written back; onErrorResumeNext then swaps a network error for
     * the stored value; doOnError, placed last, sees only errors the cache did not absorb and
     * deletes the entry on 403. Subscribers may get two items, the stored copy then the fresh one,
     * and whether to prepend is decided when the transformer is applied.
     */
    private <T> Observable.Transformer<T, T> dressWithCacher(String cacheName, String key, Class<?> type) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable
                        .doOnNext(new SaveToCache(cacheName, key, type))
                        .startWith(new CacheStartsWith(cacheName, key, type).getStartsWith())
                        .onErrorResumeNext(new OnNetworkErrorResumeCacheValue(cacheName, key, type))
                        .doOnError(new RemoveFromCacheOnError(cacheName, key, type))
                        ;
            }
        };
    }

    /**
     * Deletes the entry only when the wrapped call completes normally; an error leaves the entry.
     * The cache name, key and class are fixed when the transformer is applied.
     */
    private <T> Observable.Transformer<T, T> dressWithCacheInvalidator(String cacheName, String key, Class<?> type) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.doOnCompleted(new RemoveFromCache(cacheName, key, type));
            }
        };
    }

    /**
     * Shared mapper from PatientViewModel to User, wrapped in a one-item observable for use with
     * flatMap.
     */
    private Func1<PatientViewModel, Observable<User>> mPatientViewModelToUser = new Func1<PatientViewModel, Observable<User>>() {
        @Override
        public Observable<User> call(PatientViewModel patientViewModel) {
            return Observable.just(patientViewModel.createPatient());
        }
    };

    private Func1<User, Observable<User>> mAddPatientRole = new Func1<User, Observable<User>>() {
        @Override
        public Observable<User> call(User user) {
            user.addRole(SessionToken.Role.PATIENT);
            return Observable.just(user);
        }
    };

    /**
     * Declared as a raw Func2; zip calls it with the token and the user. When both carry the same
     * non-empty user id the user gets all of the token's roles; otherwise, including a null token
     * or an empty id on either side, it gets only PATIENT. For example token user "u1" and user
     * "u1" copy the roles, while user "u2" gets PATIENT alone.
     */
    private Func2 mSetUserRoles = new Func2<SessionToken, User, User>() {
            @Override
            public User call(SessionToken sessionToken, User user) {
                if ( (null != sessionToken) && !TextUtils.isEmpty(sessionToken.getUserId())
                        && (null != user) && !TextUtils.isEmpty(user.getUserId())
                        && sessionToken.getUserId().equals(user.getUserId())
                        ) {
                    user.addRoles(sessionToken.getRoles());
                } else {
                    user.addRole(SessionToken.Role.PATIENT);
                }
                return user;
            }
        }
    ;

    /**
     * Shared mapper from the outcome model to TaskOutcomesOverTime, used by
     * fetchTaskOutcomesForTask after its cacher.
     */
    private Func1<TaskOutcomesOverTimeModel, Observable<TaskOutcomesOverTime>> mTaskOutcomesOverTimeModelMapper = new Func1<TaskOutcomesOverTimeModel, Observable<TaskOutcomesOverTime>>() {
        @Override
        public Observable<TaskOutcomesOverTime> call(TaskOutcomesOverTimeModel taskOutcomesOverTimeModel) {
            return Observable.just(taskOutcomesOverTimeModel.createTaskOutcomesOverTime());
        }
    };

    /**
     * Shared mapper from SponsorViewModel to Sponsor, used by both sponsor fetches.
     */
    private Func1<SponsorViewModel, Observable<Sponsor>> mSponsorViewModelMapper = new Func1<SponsorViewModel, Observable<Sponsor>>() {
        @Override
        public Observable<Sponsor> call(SponsorViewModel sponsorViewModel) {
            return Observable.just(sponsorViewModel.createSponsor());
        }
    };

    /**
     * retryWhen handler: the error stream is mapped so the first error carrying mHttpCode calls
     * mSessionRouter.proxyRefresh() and is consumed. In RxJava's retryWhen, an item from the
     * returned observable resubscribes the source and an error ends the stream with that error;
     * since the source includes getPatientIOService, a resubscription obtains the token again.
     */
    private class ErrorRecovererHttpCode<T> implements Func1<Observable<Throwable>, Observable<?>> {

        private int mHttpCode;
        /**
         * Per handler instance and never reset, so after one forced refresh later errors with the
         * same code pass through as errors.
         */
        private boolean mHasTriedForcingNewToken = false;

        public ErrorRecovererHttpCode(int code) {
            mHttpCode = code;
        }

        @Override
        public Observable<?> call(Observable<Throwable> errorObservable) {
            return errorObservable
                .flatMap(new Func1<Throwable, Observable<?>>() {
                             @Override
                             public Observable<?> call(Throwable throwable) {
                                 // A null throwable counts as no match and is re-raised by the
                                 // error branch.
                                 boolean isCode = (throwable != null) && ThrowableUtils.throwableIsHttpCode(throwable, mHttpCode);
                                 Timber.d("ErrorRecovererHttpCode.call mHasTriedForcingNewToken:" + mHasTriedForcingNewToken + " isCode:" + (isCode ? "" + mHttpCode : "false"));
                                 Observable observable;
                                 if (!mHasTriedForcingNewToken && isCode) {
                                     mHasTriedForcingNewToken = true;
                                     // proxyRefresh is called on the router that is current when
                                     // the error arrives, not the one present when the observable
                                     // was built.
                                     observable = mSessionRouter.proxyRefresh();
                                 } else {
                                     observable = Observable.error(throwable);
                                 }
                                 return observable;
                             }
                         }

                );
        }
    }

    /**
     * Holds the cache name, key and value class shared by the cache helper classes; every cache
     * access below goes through mCacheFarm.get(name, class).
     */
    private class NetworkCacheData {
        protected String mCacheName;
        protected String mCacheKey;
        protected Class<?> mCacheDataType;

        public NetworkCacheData ( String cacheName, String cacheKey, Class<?> cacheDataType ) {
            mCacheName = cacheName;
            mCacheKey = cacheKey;
            mCacheDataType = cacheDataType;
        }
    }

    /**
     * Writes each network value to its cache slot; write failures are logged and swallowed, so a
     * cache problem never fails the fetch itself. Raw Action1 so one class serves every value
     * type.
     */
    private class SaveToCache extends NetworkCacheData implements Action1 {
        public SaveToCache(String cacheName, String cacheKey, Class<?>  cacheDataType) {
            super(cacheName, cacheKey, cacheDataType);
        }

        @Override
        public void call(Object data) {
            if ( mUseCache ) {
                try {
                    mCacheFarm.get(mCacheName, mCacheDataType).writeValue(mCacheKey, data);
                } catch (Exception ex) {
                    Timber.d("Exception in write:", ex);
                }
            }
        }
    };

    /**
     * Supplies the stored value to prepend only while startup caching is on and
     * silo.getTotalReads() is 0. That count is queried per silo, with no key, so once a silo
     * reports reads, fetches for any of its keys get nothing prepended.
     */
    private class CacheStartsWith<T> extends NetworkCacheData {
        public CacheStartsWith(String cacheName, String cacheKey, Class<?> cacheDataType) {
            super(cacheName, cacheKey, cacheDataType);
        }

        public Observable<T> getStartsWith() {
            if ( mUseCache && mUseCacheOnStartup && (null != mCacheFarm) ) {
                CacheSilo silo = mCacheFarm.get(mCacheName, mCacheDataType);
                if ( (null != silo) && (silo.getTotalReads() == 0) ) {
                    return silo.read(mCacheKey);
                }
            }
            return Observable.empty();
        }
    }

    /**
     * Resumes with the stored value only for errors that ThrowableUtils classifies as network
     * errors, and only when a value exists; HTTP errors and cache misses re-raise the original
     * throwable.
     */
    private class OnNetworkErrorResumeCacheValue<T> extends NetworkCacheData implements Func1<Throwable, Observable<T>> {
        public OnNetworkErrorResumeCacheValue(String cacheName, String cacheKey, Class<?> cacheDataType) {
            super(cacheName, cacheKey, cacheDataType);
        }

        @Override
        public Observable<T> call(Throwable throwable) {
            if (mUseCache && mUseCacheOnNetworkFailure
                    && ThrowableUtils.throwableIsNetworkError(throwable) && (mCacheFarm != null)) {

                // Unchecked cast: the silo is opened with the class the caller's stream emits, for
                // example PatientViewModel for CACHE_PATIENTS, so the read value matches T.
                T data = (T) mCacheFarm.get(mCacheName, mCacheDataType).readValue(mCacheKey);
                if (data != null) {
                    return Observable.just(data);
                }
            }
            return Observable.error(throwable);
        }
    }

    /**
     * Deletes the entry on HTTP 403 only, so data the server refuses is not served from the cache
     * on a later network failure; other errors keep it.
     */
    private class RemoveFromCacheOnError extends NetworkCacheData implements Action1<Throwable> {
        public RemoveFromCacheOnError(String cacheName, String cacheKey, Class<?> cacheDataType) {
            super(cacheName, cacheKey, cacheDataType);
        }

        @Override
        public void call(Throwable throwable) {
            if ( mUseCache && ThrowableUtils.throwableIsHttpCode(throwable, 403) ) {
                try {
                    mCacheFarm.get(mCacheName, mCacheDataType).deleteValue(mCacheKey);
                } catch ( Exception ex ) {
                    Timber.d("Exception in delete:", ex);
                }
            }
        }
    }

    /**
     * Unconditional delete used by dressWithCacheInvalidator; failures are logged and ignored so
     * the completed write still reports success.
     */
    private class RemoveFromCache extends NetworkCacheData implements Action0 {
        public RemoveFromCache(String cacheName, String cacheKey, Class<?> cacheDataType) {
            super(cacheName, cacheKey, cacheDataType);
        }

        @Override
        public void call() {
            if ( mUseCache ) {
                try {
                    mCacheFarm.get(mCacheName, mCacheDataType).deleteValue(mCacheKey);
                } catch ( Exception ex ) {
                    Timber.d("Exception in delete:", ex);
                }
            }
        }
    }

    /**
     * count is the number of subscriptions to fail: a count of 2 fails the next two fake-dressed
     * subscriptions, and the third clears the limited error and moves on to the persistent check.
     * A count of 0 or less fails nothing and is cleared on the next check.
     */
    public void setFakeErrorLimited(Throwable throwable, int count) {
        mFakeErrorLimited = throwable;
        mMaxFakeErrorLimtedCount = count;
    }

    /**
     * Passing null turns the persistent error off; otherwise every fake-dressed subscription fails
     * with this throwable once no limited error is pending.
     */
    public void setFakeErrorPersistent(Throwable error) {
        mFakeErrorPersistent = error;
    }

    /**
     * Evaluated afresh on each subscription: the limited error takes precedence while its count
     * lasts, then the persistent one, and otherwise the observable completes empty. Returned raw
     * so startWith accepts it for any element type.
     */
    private Observable getFakeErrorObservable() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if ( null != mFakeErrorLimited ) {
                    if ( mMaxFakeErrorLimtedCount > 0 ) {
                        mMaxFakeErrorLimtedCount--;
                        subscriber.onError(mFakeErrorLimited);
                        return;
                    } else {
                        mFakeErrorLimited = null;
                    }
                }
                if ( null != mFakeErrorPersistent ) {
                    subscriber.onError(mFakeErrorPersistent);
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    // UTILITY METHODS

    public String formatLocalDateTimeForConversationQuery(LocalDateTime localDateTime) {
        // Converts device-local wall time to UTC and appends Z. toDateTime() gives the instant in
        // the default zone, convertLocalToUTC shifts it by the zone offset once more, and new
        // LocalDateTime reads it back in the default zone, netting local minus offset: in a zone
        // five hours behind UTC, 10:00:00 local prints as 15:00:00Z. A null input returns null.
        String s;
        if (localDateTime == null) {
            s = null;
        } else {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
            LocalDateTime localDateTimeUTC = new LocalDateTime(DateTimeZone.getDefault().convertLocalToUTC(localDateTime.toDateTime().getMillis(), true));
            s = fmt.print(localDateTimeUTC) + "Z";
        }
        return s;
    }

    public String formatLocalDateForTasks(LocalDate localDate) {
        // Formats as a four-digit year, two-digit month and two-digit day joined by hyphens; this
        // is how every LocalDate range in the fetch methods above is sent.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
        String dateFormatAsString = fmt.print(localDate);
        return dateFormatAsString;
    }

}
