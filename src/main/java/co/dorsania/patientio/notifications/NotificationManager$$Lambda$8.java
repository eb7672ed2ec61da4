/*
 * Stateless Action1 that hands each emitted Pair to
 * NotificationManager._lambda$generateVideoNotificationObservable$6 and returns nothing; it works
 * only through that method's side effects, and a single shared instance serves all callers.
 */
package co.dorsania.patientio.notifications;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Pair;

import rx.functions.Action1;

final class NotificationManager$$Lambda$8 implements Action1 {
    private static final NotificationManager$$Lambda$8 instance = new NotificationManager$$Lambda$8();

    private NotificationManager$$Lambda$8() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        NotificationManager._lambda$generateVideoNotificationObservable$6((Pair) obj);
    }
}
