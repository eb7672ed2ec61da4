/*
 * Decides, when started as an intent service, whether the signed-in user should be logged out for
 * inactivity. It holds a partial wake lock and then blocks on a reactive chain. A logged-out state
 * gives false at once. A logged-in state waits for the auto-logout timestamp subject to emit an
 * absent value, which also gives false. If nothing arrives within the configured number of
 * seconds, the timeout error becomes true and the user is logged out, or asked to re-enter the
 * password when remember-me is on.
 */
package co.dorsania.patientio.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;

import com.google.common.base.Optional;

import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class AutoLogoutService extends IntentService {

    public AutoLogoutService() {
        super("AutoLogoutService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running during the blocking wait below; the null
        // checks cover a missing power service.
        PowerManager.WakeLock wl = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PatientIOAutoLogoutService");

        if (wl != null) {
            wl.acquire();
        }

        // Only the two settled states pass the filter, and any other state is ignored while the
        // timeout keeps running.
        boolean logout = Core.loginstate().getLoginState()
                .valueStream()
                .filter(new Func1<LoginStateManager.LoginState, Boolean>() {
                    @Override
                    public Boolean call(LoginStateManager.LoginState loginState) {
                        return loginState == LoginStateManager.LoginState.LOGGED_IN || loginState == LoginStateManager.LoginState.LOGGED_OUT;
                    }
                }).flatMap(new Func1<LoginStateManager.LoginState, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(LoginStateManager.LoginState loginState) {
                        Timber.d("onHandleIntent loginState:" + loginState);
                        if(loginState == LoginStateManager.LoginState.LOGGED_OUT) {
                            return Observable.just(false);
                        } else {
                            return Core.loginstate().getAutoLogoutTimestampSubject()
                            .asObservable()
                            .filter(new Func1<Optional<LocalDateTime>, Boolean>() {
                                @Override
                                public Boolean call(Optional<LocalDateTime> localDateTimeOptional) {
                                    // A present timestamp is ignored; only an absent value
                                    // produces false and so cancels the logout.
                                    return !localDateTimeOptional.isPresent();
                                }
                            }).flatMap(new Func1<Optional<LocalDateTime>, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(Optional<LocalDateTime> localDateTimeOptional) {
                                    Timber.d("onHandleIntent localDateTime:" + localDateTimeOptional);
                                    return Observable.just(false);
                                }
                            });
                        }
                    }
                }).timeout(getResources().getInteger(R.integer.autoLogoutTimeDuration), TimeUnit.SECONDS).onErrorReturn(new Func1<Throwable, Boolean>() {
            // Any error, including the timeout after R.integer.autoLogoutTimeDuration seconds,
            // becomes true. toBlocking().first() waits on this thread for the first value.
            // Example: with a duration of 60 and no qualifying value within 60 seconds, logout is
            // true.
            @Override
            public Boolean call(Throwable throwable) {
                Timber.d("onHandleIntent throwable:", throwable);
                return true;
            }
        }).toBlocking().first();

        Timber.d("onHandleIntent logout:" + logout);
        if(logout) {
            // With remember-me on, the session is kept: three password attempts are granted and
            // the re-enter-password flag is set instead of logging out.
            if(Core.settings().getRememberMe().isPresent() && Core.settings().getRememberMe().get()) {
                Core.settings().setReenterPasswordAttempts(3);
                Core.settings().setShowReenterPassword(true);
            } else {
                Core.loginstate().logout();
            }
        }

        if (wl != null) {
            // Releasing a wake lock that is not held throws, so the release is guarded by isHeld.
            if(wl.isHeld()) {
                wl.release();
            }
        }
        stopSelf();
    }
}
