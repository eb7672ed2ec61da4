/*
 * Stateless Action1 for errors: each Throwable it receives goes to
 * NotificationManager._lambda$onLogout$1, which decides how the failure is handled; one shared
 * instance serves every call.
 */
package co.dorsania.patientio.notifications;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class NotificationManager$$Lambda$2 implements Action1 {
    private static final NotificationManager$$Lambda$2 instance = new NotificationManager$$Lambda$2();

    private NotificationManager$$Lambda$2() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        NotificationManager._lambda$onLogout$1((Throwable) obj);
    }
}
