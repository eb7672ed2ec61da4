/*
 * Tracks whether the app user is logged in, publishing PENDING, LOGGED_IN or LOGGED_OUT through an
 * ObservableRouter whose refresh derives the state from credentials stored in Core.settings().
 * Construction first clears credentials whose auto-logout timestamp has expired, then builds the
 * router and retries a login with any stored username, password and token. login() replaces the
 * token subscriptions, and their value, error and completion handlers store or clear credentials
 * before refreshing the router. Sessions are a stored start timestamp plus beacons sent through
 * Core.session(), while onOpenUi and onLeaveUi drive the auto-logout timestamp and service.
 */
package co.dorsania.patientio.provider.data;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import co.dorsania.androidrxtools.ObservableRouter;
import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.auth.AuthProvider;
import co.dorsania.patientio.sdk.auth.PasswordAuthProvider;
import co.dorsania.patientio.sdk.auth.TokenAuthProvider;
import co.dorsania.patientio.sdk.model.BeaconType;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.server.model.RecordBeaconBindingModel;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;
import co.dorsania.patientio.service.AutoLogoutService;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class LoginStateManager {
  /**
   * Kept so a new login, reopened UI or repeated session end can cancel the earlier subscription
   * before replacing it.
   */
  private Subscription mTokenSubscription;
  private Subscription mTokenErrorSubscription;
  private Subscription mUiClosedSubscription;
  private Subscription mSessionEndSubscription;
  /**
   * Created lazily by getAutoLogoutTimestampSubject, so it may be null until first use.
   */
  private BehaviorSubject<Optional<LocalDateTime>> mAutoLogoutTimeStampSubject;
  private Context mContext;


  public enum LoginState {
    PENDING, // Attempting to login
    LOGGED_IN, // Logged In
    LOGGED_OUT // Logged Out
  }

  private ObservableRouter<LoginState> mLoginStateRouter;

  public LoginStateManager(final Context context) {
    // mLoginStateRouter is still null here, so the auto-logout check below can only pass through
    // hasLoginData(); with a stored timestamp of 10:00 and a duration of 300 seconds, logout
    // happens only if now is after 10:05.
    mContext = context;
    // handle clearing login credentials if a force logout occurred on restart
    if (shouldAttemptAutoLogout(context) && Core.settings().getAutoLogoutTimestamp().isPresent()
          && Core.settings().getAutoLogoutTimestamp().get().plusSeconds(context
          .getResources().getInteger(R.integer.autoLogoutTimeDuration)).isBefore(LocalDateTime.now())) {
      Timber.d("shouldAttemptAutoLogout() - performing logout");
      // clearLoginData runs at once while the beacon-driven logout is asynchronous, so
      // hasLoginData() is already false when the router below is built.
      sessionEnd(true);
      clearLoginData();
    }
    // Each refresh reads stored credentials: with all three present it starts a session and sends
    // a login beacon if none is recorded, then reports LOGGED_IN; otherwise LOGGED_OUT, leaving
    // any recorded session untouched.
    mLoginStateRouter = new ObservableRouter<>(() -> {
      if (hasLoginData()) {
        if (!isSessionStarted()) {
          sessionStart();
          recordSessionLogin();
        }
        return Observable.just(LoginState.LOGGED_IN);
      } else {
        return Observable.just(LoginState.LOGGED_OUT);
      }
    });
    // Must follow the router's creation because both branches use mLoginStateRouter.
    attemptLoginWithStoredCredentials();
  }

  public ObservableRouter<LoginState> getLoginState() {
    return mLoginStateRouter;
  }

  /**
   * Returns true only for a logged-in user (or one with stored data) with no pending
   * re-enter-password attempts, when remember-me is absent or false, or when it is true and either
   * the keyguard is not secure or the token holds a staff role; remember-me on, a secure keyguard
   * and only the PATIENT role gives false.
   */
  private boolean shouldAttemptAutoLogout(Context context) {
    if ((mLoginStateRouter != null && mLoginStateRouter.getLastValue().isPresent() &&
          mLoginStateRouter.getLastValue().get() == LoginState.LOGGED_IN) || hasLoginData())
      if (!Core.settings().getReenterPasswordAttempts().isPresent() ||
            Core.settings().getReenterPasswordAttempts().get() == 0) {
        SessionToken token = Core.settings().getSessionToken().orNull();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!Core.settings().getRememberMe().isPresent() || !Core.settings().getRememberMe().get()) {
          return true;
        } else if (!keyguardManager.isKeyguardSecure() || token != null && token.getRoles() != null
            && (token.getRoles().contains(SessionToken.Role.CARE_COORDINATOR)
            || token.getRoles().contains(SessionToken.Role.CARE_PLAN_MANAGER)
            || token.getRoles().contains(SessionToken.Role.NURSE)
            || token.getRoles().contains(SessionToken.Role.SPONSOR_ADMINISTRATOR))) {
          if (Core.settings().getRememberMe().get()) {
            return true;
          }
        }
      }
    return false;
  }

  /**
   * hasLoginData() guarantees a token, so the stored-credential path always uses token auth;
   * errors become null so the constructor does not throw, and the calling thread blocks on the
   * first value of the returned stream.
   */
  private void attemptLoginWithStoredCredentials() {
    if (hasLoginData()) {
      Optional<String> userName = Core.settings().getUsername();
      Optional<String> password = Core.settings().getPassword();
      Optional<SessionToken> token = Core.settings().getSessionToken();
      if (userName.isPresent() && password.isPresent()) {
        login(userName.get(), password.get(), token.orNull())
              .onErrorResumeNext(Observable.just(null)).toBlocking().first();
      }
    } else {
      // With no stored data the refresh simply publishes LOGGED_OUT.
      mLoginStateRouter.refreshData(false);
    }
  }

  public Observable<LoginState> login(String userName, String password) {
    return login(userName, password, null);
  }

  private Observable<LoginState> login(String userName, String password, SessionToken sessionToken){
    // Cancelling the previous streams stops a superseded login's late token or error from
    // overwriting this attempt's state.
    if (mTokenSubscription != null && !mTokenSubscription.isUnsubscribed()) {
      mTokenSubscription.unsubscribe();
    }
    if (mTokenErrorSubscription != null && !mTokenErrorSubscription.isUnsubscribed()) {
      mTokenErrorSubscription.unsubscribe();
    }
    AuthProvider authProvider;
    // A null token means a fresh password login; a stored token is sent together with the
    // credentials.
    if (sessionToken == null) {
      authProvider = new PasswordAuthProvider(userName, password);
    } else {
      authProvider = new TokenAuthProvider(sessionToken, userName, password);
    }
    // PENDING is published before the request so observers see the attempt begin.
    mLoginStateRouter.injectData(LoginState.PENDING);
    ObservableRouter<SessionToken> router = Core.session().login(authProvider);
    // Handlers run on the main thread; a token stores credentials and refreshes, while completion
    // of the stream clears credentials and refreshes.
    mTokenSubscription =  router.valueStream().observeOn(AndroidSchedulers.mainThread())
          .doOnCompleted(new TokenCompleteSubscriber())
          .subscribe(new TokenValueSubscriber(userName, password), throwable ->
                Timber.e(throwable, "Failure in mTokenSubscription"));
    mTokenErrorSubscription = router.errorStream().observeOn(AndroidSchedulers.mainThread())
          .subscribe(new TokenErrorSubscriber(), throwable ->
                Timber.e(throwable, "Failure in mTokenErrorSubscription"));
    // Callers observe the shared login state stream rather than this request's token stream.
    return mLoginStateRouter.valueStream();
  }

  /**
   * Core.session().logout() runs only once the session-finished beacon succeeds or fails; the
   * stored session start is cleared immediately.
   */
  public void logout() {
    sessionEnd(true);
  }

  public void onOpenUi(Context context) {
    Timber.d("autoLogout - onOpenUi");
    // Cancels a delayed session end scheduled by onLeaveUi if the UI returns within two seconds.
    if (mUiClosedSubscription != null && !mUiClosedSubscription.isUnsubscribed()) {
      mUiClosedSubscription.unsubscribe();
    }
    // Restarts a session only for a user whose last published state is LOGGED_IN and who still has
    // a stored token.
    if (!isSessionStarted() && (Core.loginstate().getLoginState().getLastValue().isPresent() &&
          Core.loginstate().getLoginState().getLastValue().get() == LoginState.LOGGED_IN)
          && Core.settings().getSessionToken().isPresent()) {
      sessionStart();
    }
    // Clearing the timestamp keeps the constructor from treating a later restart as expired.
    setTimeStamp(null);
  }

  public void onLeaveUi(Context context) {
    Timber.d("autoLogout - onLeaveUi");
    // The emitted boolean is ignored; after two seconds the session ends without logging out,
    // unless onOpenUi cancels it first.
    mUiClosedSubscription = Observable.just(isSessionStarted())
          .delay(2, TimeUnit.SECONDS)
          .subscribe(aBoolean -> sessionEnd(false),
                throwable -> {/* do nothing */});
    // This stored time is what the constructor compares against the auto-logout duration on the
    // next start.
    setTimeStamp(LocalDateTime.now());
    if (shouldAttemptAutoLogout(context)) {
      Intent intent = new Intent(context, AutoLogoutService.class);
      context.startService(intent);
    }
  }

  private boolean isSessionStarted() {
    // A session counts as started exactly while a start timestamp is stored in settings.
    return Core.settings().getSessionStartTimestamp().isPresent();
  }

  private void sessionStart() {
    // The timestamp is set before the beacon, so isSessionStarted() is true without waiting for
    // the server.
    Core.settings().setSessionStartTimestamp(LocalDateTime.now());
    // The beacon name is the enum name with underscores removed, so SESSION_STARTED becomes
    // SESSIONSTARTED.
    Core.session().recordBeaconType(new RecordBeaconBindingModel(BeaconType.SESSION_STARTED.name().replace("_", "")))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(response -> { Timber.d("Session Started"); },
                throwable -> Timber.e("Failure Starting Session"));
    Timber.d("sessionStart: " + Core.settings().getSessionStartTimestamp().orNull());
  }

  private void sessionEnd(boolean shouldLogout) {
    if (mSessionEndSubscription != null && !mSessionEndSubscription.isUnsubscribed()) {
      mSessionEndSubscription.unsubscribe();
    }
    mSessionEndSubscription = Core.session().recordBeaconType(new RecordBeaconBindingModel(
          BeaconType.SESSION_FINISHED.name().replace("_", "")))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(response -> {
            // Logout happens on both success and failure, so an unreachable server cannot block
            // it.
            if (shouldLogout)
              Core.session().logout();
            Timber.d("Session Finished");
          },
              throwable -> {
                if (shouldLogout)
                  Core.session().logout();
                Timber.e("Failure Finishing Session");
              });
    if (isSessionStarted()) {
      LocalDateTime start = Core.settings().getSessionStartTimestamp().orNull();
      if (start != null) {
        Core.settings().setSessionStartTimestamp(null);
      }
    }
  }

  private void recordSessionLogin() {
    Core.session().recordBeaconType(new RecordBeaconBindingModel(BeaconType.LOGIN.name().replace("_", "") ))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(response -> {
            Timber.d("Login");
          },
              throwable -> Timber.e("Failure Recording Login"));
  }

  /**
   * New subscribers receive the most recent timestamp Optional immediately.
   */
  public BehaviorSubject getAutoLogoutTimestampSubject() {
    if (mAutoLogoutTimeStampSubject == null) {
      mAutoLogoutTimeStampSubject = BehaviorSubject.create();
    }
    return mAutoLogoutTimeStampSubject;
  }

  private void setTimeStamp(LocalDateTime timestamp) {
    Core.settings().setAutoLogoutTimestamp(timestamp);
    // Emits the value read back from settings rather than the argument, so observers see what was
    // actually stored.
    getAutoLogoutTimestampSubject().onNext(Core.settings().getAutoLogoutTimestamp());
  }

  /**
   * Clears saved login data and the selected patientId
   */
  private static void clearLoginData() {
    Core.settings().onLogout();
    Core.data().setSelectedPatientId(null);
  }

  /**
   * The token must be non-null; only the first distributor and first sponsor are kept, and a user
   * with the PATIENT or RELATION role becomes the selected patient when none is selected.
   */
  public static void setLoginData(SessionToken token, String userName, String password) {
    Core.settings().setSessionToken(token);
    Core.settings().setUsername(userName);
    Core.settings().setPassword(password);
    Core.settings().setLoggedInUserId(token.getUserId());
    if (token.getDistributorIds() != null && token.getDistributorIds().size() > 0 ) {
      Core.settings().setDistributorId(token.getDistributorIds().get(0));
    }
    if (token.getSponsorIds() != null && token.getSponsorIds().size() > 0 ) {
      Core.settings().setLoggedInPrimarySponsor(token.getSponsorIds().get(0));
    }
    if (!Core.data().getSelectedPatientId().getLastValue().isPresent() && token.getRoles() != null &&
          ( token.getRoles().contains(SessionToken.Role.PATIENT) ||
                token.getRoles().contains(SessionToken.Role.RELATION))) {
      Core.data().setSelectedPatientId(token.getUserId());
    }
  }

  public static boolean hasLoginData() {
    // A stored token alone does not count; username and password must also be present.
    return Core.settings().getSessionToken().isPresent() &&
          Core.settings().getUsername().isPresent() &&
          Core.settings().getPassword().isPresent();
  }

  /**
   * Holds this attempt's credentials so they are stored only after the server returns a token.
   */
  private class TokenValueSubscriber implements Action1<SessionToken> {
    private String mUsername;
    private String mPassword;

    public TokenValueSubscriber(String userName, String password) {
      mUsername = userName;
      mPassword = password;
    }

    @Override
    public void call(SessionToken sessionToken) {
      Timber.d("TokenValueSubscriber.onNext - broadcasting LOGGED_IN for userId:" + sessionToken.getUserId());
      setLoginData(sessionToken, mUsername, mPassword);
      // The refresh now finds full login data and reports LOGGED_IN, starting a session if needed.
      mLoginStateRouter.refreshData(false);
    }
  }

  private class TokenErrorSubscriber implements Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {
      Timber.d("TokenErrorSubscriber.throwable - broadcasting LOGGED_OUT", throwable);
      // Only an HTTP 400 clears stored credentials; after another error such as a network failure,
      // stored data remains and the refresh still reports LOGGED_IN.
      if (ThrowableUtils.throwableIsHttpCode(throwable, 400)) {
        clearLoginData();
      }
      mLoginStateRouter.refreshData(false);
    }
  }

  private class TokenCompleteSubscriber implements Action0 {
    @Override
    public void call() {
      Timber.d("TokenCompleteSubscriber.onCompleted - broadcasting LOGGED_OUT");
      // Clearing first makes the following refresh report LOGGED_OUT.
      clearLoginData();
      mLoginStateRouter.refreshData(false);
    }
  }
}
