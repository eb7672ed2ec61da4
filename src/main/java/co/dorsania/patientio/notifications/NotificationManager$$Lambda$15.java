/*
 * Stateless Action1 that hands each emitted Pair to
 * NotificationManager._lambda$generateMessageNotificationObservable$12 and returns nothing, so it
 * acts only through that method's side effects; one shared instance serves all callers.
 */
package co.dorsania.patientio.notifications;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Pair;

import rx.functions.Action1;

final class NotificationManager$$Lambda$15 implements Action1 {
    private static final NotificationManager$$Lambda$15 instance = new NotificationManager$$Lambda$15();

    private NotificationManager$$Lambda$15() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        NotificationManager._lambda$generateMessageNotificationObservable$12((Pair) obj);
    }
}
